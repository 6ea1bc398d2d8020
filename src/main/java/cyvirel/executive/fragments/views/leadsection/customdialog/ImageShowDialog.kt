/*
 * Displays one image, given as a string under AppENUM.DATA in the fragment arguments, together
 * with a close button. onViewCreated wires the close button and starts a Glide load, onResume
 * stretches the dialog window over the screen each time the fragment resumes, and onClick
 * dismisses.
 */
package cyvirel.executive.fragments.views.leadsection.customdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialogFragment
import com.bumptech.glide.Glide
import cyvirel.executive.R
import cyvirel.executive.utils.AppENUM

/**
 * full screen dialog showing the image passed in the arguments
 */
class ImageShowDialog : AppCompatDialogFragment(), View.OnClickListener {

    private var image = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.image_dialog, container, false)

    }

    override fun onResume() {
        // The dialog and its window must exist here, because the !! operators throw otherwise; the
        // size is set before super.onResume runs.
        val windowlayOutParams = dialog!!.window!!.attributes
        val layoutParams = windowlayOutParams
        layoutParams.width = LayoutParams.MATCH_PARENT
        layoutParams.height = LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = layoutParams

        dialog?.window?.setBackgroundDrawableResource(R.color.white)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivCancel).setOnClickListener(this)
        // Without that argument nothing is loaded and image stays empty; while Glide loads, the
        // logo placeholder is shown.
        arguments?.getString(AppENUM.DATA)?.let {
            image = it

            Glide.with(requireContext()).load(image).placeholder(R.drawable.cyvirel_logo).into(requireView().findViewById<ImageView>(R.id.ivQrCode))
        }


    }

    override fun onClick(v: View?) {
        when (v?.id) {
            requireView().findViewById<ImageView>(R.id.ivCancel).id -> {
                dismiss()
            }
        }
    }
}
