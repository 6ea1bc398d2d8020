// Stand-in for androidx.hilt:hilt-lifecycle-viewmodel (not served here): the constructor annotation.
package androidx.hilt.lifecycle

@Target(AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.BINARY)
annotation class ViewModelInject
