/*
 * Holds one filter row's label and whether that row is marked.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog.healthcard

class HealthCardFilterModel {

    var isChecked: Boolean = false
    var filterDayStrings: String? = ""
}
