/*
 * Runs a selfie capture screen: the user takes a photo, it is shown and uploaded through the
 * shared SelfieViewModel, and the returned score decides whether a retake is offered. Each time
 * the fragment resumes, it gathers location from LocationManager updates and the fused client's
 * last known fix into the lat and lng strings, which a second upload sends along with the score.
 * onActivityCreated must run before anything else, because it sets up the location clients, fires
 * the view model trigger and registers every observer. After an image is set, the capture button
 * acts as "next": it removes the current id from a JSON list saved in shared preferences and asks
 * the view model to remove the stored data.
 */
package cyvirel.executive.fragments.views.cameraselfie

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import com.bumptech.glide.Glide
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson
import de.hdodenhof.circleimageview.CircleImageView
import cyvirel.executive.R
import cyvirel.executive.base.BaseFragment
import cyvirel.executive.fragments.viewmodel.SelfieViewModel
import cyvirel.executive.fragments.views.bottomsheets.JsonDataOrderId
import cyvirel.executive.interfaces.RecyclerItemClickListener
import cyvirel.executive.state.ResultState
import cyvirel.executive.utils.CommonUtils
import cyvirel.executive.utils.EventObserver
import cyvirel.executive.utils.FragmentFactory
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SelfieFragment : BaseFragment(), RecyclerItemClickListener {

    /**
     * Assigned only in onActivityCreated, so onStop depends on that call having run first;
     * getLocation uses its own local manager but the same listener object.
     */
    private lateinit var locationManager: LocationManager
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Stays false until a capture result arrives with both photoURI and photoFile non-null; after
     * that, tvCaptureSelfie calls removeMaskData instead of opening the camera.
     */
    private var isImageSet=false
    /**
     * onRequestPermissionsResult acts only on results carrying this code.
     */
    private val permissionsRequestCode = 111
    private val selfieViewModel: SelfieViewModel by sharedViewModel()
    /**
     * These hold the latest fix as text and are sent unchanged in the own-server upload, even if
     * no fix has arrived yet.
     */
    private var lat: String = ""
    private var lng: String = ""
    val list= listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
        // The trigger fires before observers are attached; LiveData still delivers its current
        // value when setObserver registers an active observer.
        selfieViewModel.selfieTrigger()
        setObserver()
        setOnCLickListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so location is retried after the user comes back from the Settings
        // screen or the permission dialog.
        getLocation()
    }

    private fun initPermission() {
        // Runtime permission requests exist only from API 23; on older devices the request is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ), permissionsRequestCode)

        }
    }


    private fun setOnCLickListener() {
        requireView().findViewById<AppCompatTextView>(R.id.tvCaptureSelfie).setOnClickListener(
            this
        )
        requireView().findViewById<AppCompatTextView>(R.id.btn_retake).setOnClickListener(this)

    }

    /**
     * Only CAMERA_CODE with RESULT_OK is handled; the photo comes from photoURI and photoFile, not
     * from the result intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CAMERA_CODE && resultCode == Activity.RESULT_OK) {
//            Show Photo
            try {
                val fileUri = photoURI
                val file = photoFile

                // If either value is null, nothing changes and isImageSet stays false, so the next
                // tap opens the camera again.
                if (fileUri != null && file != null) {
                    isImageSet=true
                    Glide.with(requireContext()).load(fileUri)
                        .into(requireView().findViewById<CircleImageView>(R.id.profile_image))
                    requireView().findViewById<AppCompatTextView>(R.id.tvCaptureSelfie)
                        .setText(getString(R.string.next))
                    requireView().findViewById<ImageView>(R.id.ivRightOrWrong).visibility=View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.clError).visibility=View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvCaptureSelfie)
                        .background=ContextCompat.getDrawable(requireContext(), R.drawable.bg_charcol_grey)
                    val message =
                        getString(R.string.text_please_wait)
                    // The dialog stays up until putSelfieApi reports a Failure or
                    // putSelfieApiOwnServer reports any result.
                    showCircularProgressDialog(message)

                    selfieViewModel.uploadImage(file)
                }
            } catch (e: Exception) {
                e.message?.let {
                    CommonUtils.showToast(
                        requireContext(),
                        it, true
                    )
                }
            }

        }
    }


    /**
     * Ids are looked up from the view on every click; btn_retake always reopens the camera,
     * whatever the current state.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            requireView().findViewById<AppCompatTextView>(R.id.btn_retake).id -> {
                openCamera()
            }
            requireView().findViewById<AppCompatTextView>(R.id.tvCaptureSelfie).id ->{
                if(!isImageSet){
                    openCamera()
                }else{
                    removeMaskData()
                }

            }
        }
    }

    /**
     * The GPS and network providers share this one listener, so each update from either provider
     * overwrites lat and lng and the last one to arrive wins.
     */
    private var locationListenerGPS: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            lat = location.latitude.toString()
            lng = location.longitude.toString()
            // The two values are joined without a separator, e.g. lat "12.5" and lng "77.6" log as
            // "12.577.6".
            Log.e("AppEnum", lat + lng)

        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {

        }

        override fun onProviderEnabled(provider: String) {

        }

        override fun onProviderDisabled(provider: String) {

        }
    }

    private fun getLocation() {
        // Permission is requested only when both fine and coarse are missing; holding either one
        // is enough to continue.
        if (PermissionChecker.checkSelfPermission(requireContext(),Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED
            &&PermissionChecker.checkSelfPermission(requireContext(),Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED)
        {
            initPermission()
            return
        }
        else {
            val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            val gps_enabled =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

            val network_enabled =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

            // When neither provider is on, the user is sent to location settings and this fragment
            // is popped, so the screen has to be reopened.
            if (!gps_enabled && !network_enabled) {
                hideCircularProgressDialog()
                CommonUtils.showToast(
                    requireContext(),
                    getString(R.string.text_allow_permission), true
                )
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                popBackStack()
            } else {


                if (gps_enabled)
                    // 5000 ms minimum interval and 0 m minimum distance mean updates arrive about
                    // every five seconds even without movement.
                    locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        5000,
                        0F,
                        locationListenerGPS
                    );

                if (network_enabled)
                    locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        5000,
                        0F, locationListenerGPS
                    );

            }
        }
        // Reached from both branches of the provider check, including the one that pops the
        // fragment; if this fix arrives after a listener update, it replaces the newer values.
        mFusedLocationClient?.getLastLocation()?.addOnSuccessListener { location ->
            if (location != null) {
                lat = location.latitude.toString()
                lng = location.longitude.toString()
                Log.e("AppEnum", lat + lng)

            }
        }


    }

    private fun setObserver() {
        selfieViewModel.getSelfieTriggerLiveData().observe(this, EventObserver<ResultState> {
            when (it) {
                is ResultState.Success -> {
                    it.data

                }
                is ResultState.Failure -> {

                }
            }

        })
        // On success, the label is shown as a toast, and logo_point 1 hides retake and shows the
        // pass icon; any other value, including null from a failed cast, shows the error panel and
        // retake. Score, location and image path are then sent to the own server.
        selfieViewModel.putSelfieApi().observe(this, EventObserver<ResultState> {
            when (it) {
                is ResultState.Success -> {

                    it.data?.let {
                        val map = HashMap<String, String>()
                        requireView().findViewById<ImageView>(R.id.ivRightOrWrong).visibility=View.VISIBLE
                        (it as? MaskImageModel)?.let { it1 ->
                            it1.logo_label?.let { label ->
                                CommonUtils.showToast(
                                    requireContext(),
                                    label
                                )
                            }
                        }
                        if ((it as? MaskImageModel)?.logo_point ==1) {
                            requireView().findViewById<AppCompatTextView>(R.id.btn_retake).visibility=View.GONE
                            requireView().findViewById<ImageView>(R.id.ivRightOrWrong).setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.ic_group_1342))
                        }else{
                            requireView().findViewById<ConstraintLayout>(R.id.clError).visibility=View.VISIBLE
                            requireView().findViewById<AppCompatTextView>(R.id.btn_retake).visibility=View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.ivRightOrWrong).setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.ic_group_1340))
                        }

                        // The nullable score is turned into text, so a missing value is sent as
                        // the string "null"; the same happens to cr_img_path below.
                        map["tshirt_score"] =(it as? MaskImageModel)?.logo_point.toString()

                        map["longitude"] =lng
                        map["latitude"] =lat
                        map["tshirt_image_firebase_path"] =((it as? MaskImageModel)?.cr_img_path).toString()
                        selfieViewModel.uploadImageToOwnServer(map)
                    }



                }
                is ResultState.Failure -> {
                    hideCircularProgressDialog()
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        // The dialog is hidden on either outcome; success needs no further action here.
        selfieViewModel.putSelfieApiOwnServer().observe(this, EventObserver<ResultState> {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })
        selfieViewModel.putRemoveSelfieLiveData().observe(this, EventObserver<ResultState> {
            hideCircularProgressDialog()
            when (it) {
                is ResultState.Success -> {
                    // Popping back happens only when the removal succeeds.
                    popBackStack()
                }
                is ResultState.Failure -> {
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })


    }

    /**
     * Removes the current id (read as a Long under "id" and compared as a string) from the saved
     * list. Example: list ["5","9"] with id 5 saves ["9"], sends the removal and opens a new
     * selfie screen; list ["5"] saves "" and only sends the removal.
     */
    private fun removeMaskData() {
        var orderId = selfieViewModel.getLongSharedPrefrence("id")
        val gson = Gson()
        val savedData = selfieViewModel.sharedPreference.getString(
            requireContext(),
            "MASK_MAND"
        )
        // A null or empty preference skips the list handling, and only the removal request is
        // sent.
        if (savedData?.isNotEmpty() == true) {
            val jsonContent = gson.fromJson(
                savedData,
                JsonDataOrderId::class.java
            )
            val orderIdList = jsonContent.orderIdList
            // Matching is by string equality; if the id is not in the list, nothing is removed and
            // the size stays the same.
            orderIdList.apply {  remove(orderId.toString()) }
            if (orderIdList.size!=0) {
                val updatedRequest = JsonDataOrderId(
                    orderIdList
                )

                val finalData = gson.toJson(updatedRequest)

                selfieViewModel.sharedPreference.putString(
                    requireContext(),
                    "MASK_MAND",
                    finalData
                )
                hitRemoveMaskData()

                // A fresh selfie screen is added for the ids still pending; this one is popped
                // once the removal observer sees a Success.
                BaseFragment.addFragmentUtil(activity, FragmentFactory.fragment("SELFIE_FRAGMENT", null))


            }else{
                selfieViewModel.sharedPreference.putString(
                    requireContext(),
                    "MASK_MAND",
                    ""
                )
                hitRemoveMaskData()
            }

        }else{
            hitRemoveMaskData()

        }


    }

    /**
     * Reads the id again instead of taking it from removeMaskData, and sends it under the "cr_id"
     * key.
     */
    private fun hitRemoveMaskData() {
        val orderId = selfieViewModel.getLongSharedPrefrence("id")
        val map = HashMap<String,String>()
        map["cr_id"] = orderId.toString()
        selfieViewModel.removeDataFromFirebase(map)
    }

    /**
     * Only the coarse-location entry is checked; the fine-location result does not affect the
     * outcome. A grant retries getLocation, and a denial closes the screen with a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == permissionsRequestCode) {
            for ((index, permission) in permissions.withIndex()) {
                when (permission) {
                    Manifest.permission.ACCESS_COARSE_LOCATION -> {
                        when {
                            grantResults[index] == PackageManager.PERMISSION_GRANTED -> {
                                    getLocation()
                            }
                            grantResults[index] == PackageManager.PERMISSION_DENIED -> {

                                hideCircularProgressDialog()
                                popBackStack()
                                CommonUtils.showToast(
                                    requireContext(),
                                    getString(R.string.text_allow_permission), true
                                )
                            }

                        }
                    }
                }
            }
        }
    }



    /**
     * Stops both providers' updates while the screen is not visible; onResume registers them
     * again.
     */
    override fun onStop() {
        super.onStop()
        locationManager.removeUpdates(locationListenerGPS)
    }

    override fun onRecyclerItemClicked(view: View?, position: Int, extra: Any?) {

    }

    /**
     * The layout resource for this screen, returned to BaseFragment.
     */
    override fun getFragmentLayout(): Int {
        return R.layout.camera_selfie_fragment
    }

}
