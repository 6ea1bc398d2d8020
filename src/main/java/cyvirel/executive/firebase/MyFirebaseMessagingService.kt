/*
 * Turns incoming Firebase data messages into Android notifications or in-app popup events, and
 * only while a non-empty "Authorization" string is stored in the repository's shared preferences.
 * onMessageReceived hands the payload map to sendNotification. That method copies chosen payload
 * keys into an Intent for MainActivity, wraps it in a PendingIntent and builds a notification
 * whose channel and sound depend on the "type" value. checkSticky then adjusts that builder. On
 * API 26 and above createChannel registers the channel and posts the notification, except for
 * types 27, 29, 30, 32, 33 and 34: for those it records an id in a JSON list kept in shared
 * preferences and posts an EventBus event instead.
 */
package cyvirel.executive.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import cyvirel.executive.MainActivity
import cyvirel.executive.R
import cyvirel.executive.api.APIRepository
import cyvirel.executive.fragments.views.bottomsheets.ChatEscalationModel
import cyvirel.executive.fragments.views.bottomsheets.ChatModel
import cyvirel.executive.fragments.views.bottomsheets.JsonDataOrderId
import cyvirel.executive.models.eventbus.ChatEscalationEvent
import cyvirel.executive.models.eventbus.CustomerDataPopupEvent
import cyvirel.executive.models.eventbus.EscalationPopup
import cyvirel.executive.models.eventbus.JobCardUpdate
import cyvirel.executive.models.eventbus.MaskMandatoryPopup
import cyvirel.executive.models.eventbus.PaidUnPaidPopup
import cyvirel.executive.utils.AppENUM

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.getKoin

class MyFirebaseMessagingService: FirebaseMessagingService() {

    /**
     * Each channel id pairs with the name used when createChannel registers it. The id passed to
     * the builder must match a channel that createChannel creates, because on API 26 and above
     * Android does not show notifications posted to a channel that was never created.
     */
    companion object{
        const val TAG= "MyFirebaseMsgService"

        const val SIMPLE_CHANNEL_ID = "SIMPLE_CHANNEL_ID"
        const val newLeadChannelName = "NewLeadChannelName"

        const val SOS_CHANNEL_ID = "SOS_CHANNEL_ID"
        const val NEW_SOS_CHANNEL_NAME = "NEW_SOS_CHANNEL_NAME"

        const val AMC_CHANNEL_ID = "AMC_CHANNEL_ID"
        const val NEW_AMC_CHANNEL_NAME = "NEW_AMC_CHANNEL_NAME"

    }

    /**
     * Resolved from Koin's root scope while the service is being constructed, so Koin must already
     * be started when Firebase creates this service.
     */
    private val apiRepositoryImpl = getKoin().rootScope.get<APIRepository>()



    /**
     * Messages with an empty data map are ignored. Any exception thrown while building or posting,
     * including Gson parse errors in createChannel, is caught here, so the callback returns
     * normally and nothing is shown for that message.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            if (apiRepositoryImpl.getSharedPreferences().getString(this, "Authorization").isNotEmpty()) {
                try {
                    sendNotification(remoteMessage.data)
                } catch (ex: Exception) {
                }
            }
        }
    }


    /**
     * The new token is only handed on while a session value is stored under "Authorization";
     * otherwise it is just logged.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        if (apiRepositoryImpl.getSharedPreferences().getString(this, "Authorization").isNotEmpty()) {
            sendRegistrationToServer(token)
        }
    }

    private fun sendRegistrationToServer(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
    }


    /**
     * Builds the tap intent and the notification for one data payload; missing keys read as null.
     */
    private fun sendNotification(messageBody: Map<String,String>) {

        val notificationBuilder: NotificationCompat.Builder
        val pendingIntent: PendingIntent
        val description = messageBody["description"]
        val type = messageBody[AppENUM.PaymentStaticValue.TYPE]
        val orderId = messageBody["order_id"]

        // Every extra falls back to "" when its key is absent, so MainActivity always receives
        // non-null strings for the keys set here.
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra(AppENUM.PaymentStaticValue.TYPE, type)
        intent.putExtra("pick_up_screen", messageBody["pick_up_screen"]  ?: "")
        intent.putExtra("order_id", messageBody["order_id"]  ?: "")

        // The type picks which extra group is added. Any other type, including a missing one,
        // carries only the type, pick_up_screen and order_id extras.
        when (type) {
            "2","7","21","31","36" -> {
                intent.putExtra("lead_id", messageBody["lead_id"]  ?: "")
                intent.putExtra("car", messageBody["car"]  ?: "")
                intent.putExtra("pickup_start_time", messageBody["pickup_start_time"]  ?: "")
                intent.putExtra("pickup_end_time", messageBody["pickup_end_time"]  ?: "")
                intent.putExtra("cr_name", messageBody["cr_name"]  ?: "")
                intent.putExtra("garage_name", messageBody["garage_name"]  ?: "")
                intent.putExtra("mobile", messageBody["mobile"]  ?: "")
                intent.putExtra("name", messageBody["name"]  ?: "")
                intent.putExtra("source_name", messageBody["source_name"]  ?: "")
                intent.putExtra("assign_to_call_name", messageBody["assign_to_call_name"]  ?: "")
                intent.putExtra("status_name", messageBody["status_name"]  ?: "")
                intent.putExtra("garage_id", messageBody["garage_id"]  ?: "")
                intent.putExtra("id", messageBody["id"]  ?: "")
                intent.putExtra("assign_to", messageBody["assign_to"]  ?: "")
                intent.putExtra("location", messageBody["location"]  ?: "")
                intent.putExtra("location_id", messageBody["location_id"]  ?: "")
                intent.putExtra("pick_up_screen", messageBody["pick_up_screen"]  ?: "")
            }
            "9","10","11" -> {
                intent.putExtra("cc_escalation_remark", messageBody["cc_escalation_remark"]  ?: "")
                intent.putExtra("initial_problem", messageBody["initial_problem"]  ?: "")
                intent.putExtra("order_escalation_remark", messageBody["order_escalation_remark"]  ?: "")
            }
            "16" -> {
                intent.putExtra("lead_id", messageBody["lead_id"]  ?: "")
                intent.putExtra(AppENUM.selected_statusids, messageBody[AppENUM.selected_statusids]  ?: "")
                intent.putExtra("source_id", messageBody["source_id"]  ?: "")
            }
            "13" -> {
                intent.putExtra("car_image_path", messageBody["car_image_path"]  ?: "")
                intent.putExtra("car_name", messageBody["car_name"]  ?: "")
                intent.putExtra("delay_in_day", messageBody["delay_in_day"]  ?: "")
                intent.putExtra("garage_name", messageBody["garage_name"]  ?: "")
                intent.putExtra("order_id", messageBody["order_id"]  ?: "")
                intent.putExtra("status_id", messageBody["status_id"]  ?: "")
                intent.putExtra("user_name", messageBody["user_name"]  ?: "")
                intent.putExtra("status_name", messageBody["status_name"]  ?: "")
                intent.putExtra("registration_no", messageBody["registration_no"]  ?: "")
                intent.putExtra("pick_date", messageBody["pick_date"]  ?: "")
            }
        }

        // The request code is the current time in milliseconds truncated to an Int, so messages in
        // different milliseconds get separate PendingIntents. Two in the same millisecond share
        // one, and FLAG_UPDATE_CURRENT then replaces the earlier extras with the later ones.
        pendingIntent = PendingIntent.getActivity(
            this,
            (System.currentTimeMillis()).toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        //Set notification sound for different types
        if(type == "21"){
            // Type 21 uses the SOS channel and a fixed resource URI inside the app's own package.
            // On API 26 and above the channel's sound takes precedence over the builder's, so
            // createChannel sets the same URI on the channel; this builder call only affects older
            // versions.
            val defaultSoundUrii: Uri = "android.resource://cyvirel.executive/2131820548".toUri()
            notificationBuilder =
                NotificationCompat.Builder(
                    this, SOS_CHANNEL_ID)
                    .setSmallIcon(R.drawable.group_3)
                    .setColor(ContextCompat.getColor(this, R.color.colorRed))
                    .setContentTitle(messageBody["title"])
                    .setContentText(messageBody["description"])
                    .setAutoCancel(true)
                    .setSound(defaultSoundUrii)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody["description"]))
                    .setContentIntent(pendingIntent)

            // For type 21 this also triggers a one-shot vibration before posting.
            checkSticky(type, notificationBuilder)
            // On API 26 and above createChannel both registers the channel and posts the
            // notification; below that, it is posted directly with a time-based id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(orderId, type, notificationBuilder)
            } else {
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(
                    (System.currentTimeMillis()).toInt(),
                    notificationBuilder.build()
                )
            }
        }else{
            // Every other type uses SIMPLE_CHANNEL_ID (type 31 uses AMC_CHANNEL_ID) and the system
            // default notification sound.
            val defaultSoundUri: Uri = Settings.System.DEFAULT_NOTIFICATION_URI
            // Type 31 goes to the AMC channel, which createChannel gives its own sound; every
            // other type goes to the simple channel.
            notificationBuilder =
                NotificationCompat.Builder(
                    this, if (type == "31") AMC_CHANNEL_ID else SIMPLE_CHANNEL_ID)
                    .setSmallIcon(R.drawable.group_3)
                    .setColor(ContextCompat.getColor(this, R.color.colorRed))
                    .setContentTitle(messageBody["title"])
                    .setContentText(messageBody["description"])
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody["description"]))
                    .setContentIntent(pendingIntent)
            checkSticky(type, notificationBuilder)
            // The description is passed only when present so type 32 can store it with the order
            // id; otherwise the default empty string is used. Below API 26, types 27, 29, 30, 32,
            // 33 and 34 are neither posted nor recorded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(description == null){
                    createChannel(orderId, type, notificationBuilder)
                }else{
                    createChannel(orderId, type, notificationBuilder, description)
                }
            } else if (type !in arrayOf("27", "29", "30", "32", "33", "34")) {
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(
                    (System.currentTimeMillis()).toInt(),
                    notificationBuilder.build()
                )
            }
        }
    }


    /*Create Channel for android version with O and above*/
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(
        orderId: String?,
        type: String?,
        notificationBuilder: NotificationCompat.Builder?,
        description: String = ""
    ) {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // These attributes go with the custom sounds of the SOS and AMC channels; the simple
        // channel passes null attributes instead.
        val audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(
            AudioAttributes.USAGE_NOTIFICATION).build()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) run {
            if(type == "21"){
                val defaultSoundUri: Uri = "android.resource://cyvirel.executive/2131820548".toUri()
                // Creating a channel whose id already exists does not change its sound or
                // importance, so a different URI here only takes effect once the existing channel
                // has been deleted.
                val notificationChannel = NotificationChannel(SOS_CHANNEL_ID, NEW_SOS_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.setSound(defaultSoundUri, audioAttributes)
                notificationManager.createNotificationChannel(notificationChannel)
                notificationManager.notify(
                    (System.currentTimeMillis()).toInt(),
                    notificationBuilder?.build()
                )
            }else if(type == "31"){
                // Type 31 gets a fixed resource URI in the app package on its own AMC channel.
                val defaultSoundUri: Uri = "android.resource://cyvirel.executive/2131820544".toUri()
                val notificationChannel = NotificationChannel(AMC_CHANNEL_ID, NEW_AMC_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.setSound(defaultSoundUri, audioAttributes)
                notificationManager.createNotificationChannel(notificationChannel)
                notificationManager.notify(
                    (System.currentTimeMillis()).toInt(),
                    notificationBuilder?.build()
                )
            }else {
                // This channel object is registered only in the final else branch, so the popup
                // types below never create the simple channel.
                val notificationChannel = NotificationChannel(SIMPLE_CHANNEL_ID, newLeadChannelName, NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,null)
                // Type 29 keeps a JSON list of order ids under "JOBCARD_UPDATE", where an empty
                // string means no list yet. For a stored ["A1"], an incoming "a1" matches
                // case-insensitively and nothing is written or posted, while "B2" gives
                // ["A1","B2"], which is saved and posted.
                if (type == "29") {
                    val getJson = apiRepositoryImpl.getSharedPreferences()
                        .getString(this, "JOBCARD_UPDATE")
                    if (getJson.isEmpty()) {
                        // A message without order_id leaves the stored list unchanged and posts no
                        // event.
                        if (orderId != null) {
                            val gson = Gson()
                            val orderList = ArrayList<String>()
                            orderList.add(orderId)
                            val json = gson.toJson(JsonDataOrderId(orderList))
                            apiRepositoryImpl
                                .getSharedPreferences()
                                .putString(this, "JOBCARD_UPDATE", json)
                            // The event carries the whole serialized list, not just the new id.
                            EventBus.getDefault().post(JobCardUpdate(json))
                        }
                    } else {
                        if (orderId != null) {
                            val gson = Gson()
                            // A stored string that is not valid JSON for JsonDataOrderId makes
                            // Gson throw, and onMessageReceived catches that.
                            val orderList = gson.fromJson(getJson, JsonDataOrderId::class.java).orderIdList
                            var flag = false
                            for (i in orderList)
                                if (i.equals(orderId, true))
                                    flag = true
                            // Writing and posting happen only for ids not already in the list, so
                            // repeated messages for one order raise a single event.
                            if (!flag) {
                                orderList.add(orderId)
                                val orderListJson = gson.toJson(JsonDataOrderId(orderList))
                                apiRepositoryImpl.getSharedPreferences().putString(
                                    this,
                                    "JOBCARD_UPDATE",
                                    orderListJson
                                )
                                EventBus.getDefault().post(JobCardUpdate(orderListJson))
                            }
                        }
                    }
                } else if (type == "30") {
                    // Type 30 follows the same first-entry and append rules as type 29, using the
                    // "PAID_UNPAID_POPUP" key and PaidUnPaidPopup events.
                    val getJson = apiRepositoryImpl.getSharedPreferences()
                        .getString(this, "PAID_UNPAID_POPUP")
                    if (getJson.isEmpty()) {
                        if (orderId != null) {
                            val gson = Gson()
                            val orderList = ArrayList<String>()
                            orderList.add(orderId)
                            val json = gson.toJson(JsonDataOrderId(orderList))
                            apiRepositoryImpl
                                .getSharedPreferences()
                                .putString(this, "PAID_UNPAID_POPUP", json)
                            EventBus.getDefault().post(PaidUnPaidPopup(json))
                        }
                    } else {
                        if (orderId != null) {
                            val gson = Gson()
                            val orderList = gson.fromJson(getJson, JsonDataOrderId::class.java).orderIdList
                            var flag = false
                            for (i in orderList)
                                if (i.equals(orderId, true))
                                    flag = true
                            if (!flag) {
                                orderList.add(orderId)
                                val orderListJson = gson.toJson(JsonDataOrderId(orderList))
                                apiRepositoryImpl.getSharedPreferences().putString(
                                    this,
                                    "PAID_UNPAID_POPUP",
                                    orderListJson
                                )
                                EventBus.getDefault().post(PaidUnPaidPopup(orderListJson))
                            }
                        }
                    }
                }else if (type == "32") {
                    // Type 32 stores ChatModel entries that pair an order id with the message
                    // description under "CHAT_ESCALATION".
                    val getJson = apiRepositoryImpl.getSharedPreferences()
                        .getString(this, "CHAT_ESCALATION")
                    if (getJson.isEmpty()) {
                        if (orderId != null) {
                            val gson = Gson()
                            val chatList = ArrayList<ChatModel>()
                            chatList.add(ChatModel(orderId,description))
                            val json = gson.toJson(ChatEscalationModel(chatList))
                            apiRepositoryImpl.getSharedPreferences().putString(this, "CHAT_ESCALATION", json)
                            EventBus.getDefault().post(ChatEscalationEvent(json))
                        }
                    } else {
                        if (orderId != null) {
                            val gson = Gson()
                            val orderList = gson.fromJson(getJson, ChatEscalationModel::class.java).orderIdList

                                var flag = false
                                for (i in orderList)
                                    // Matching uses the order id alone, so a later message for an
                                    // order already listed keeps the first description and posts
                                    // nothing.
                                    if (i.orderId.equals(orderId, true))
                                        flag = true

                                if (!flag) {
                                    orderList.add(ChatModel(orderId,description))
                                    val orderListJson = gson.toJson(ChatEscalationModel(orderList))
                                    apiRepositoryImpl.getSharedPreferences().putString(this, "CHAT_ESCALATION", orderListJson)
                                    EventBus.getDefault().post(ChatEscalationEvent(orderListJson))
                                }

                        }
                    }
                }else if (type == "34") {
                    // Type 34 keeps its order id list under "ESCALATION_POPUP" and posts
                    // EscalationPopup events. A first entry is written only when order_id is
                    // present.
                    val getJson = apiRepositoryImpl.getSharedPreferences()
                        .getString(this, "ESCALATION_POPUP")
                    if (getJson.isEmpty()) {
                        if (orderId != null) {
                            val gson = Gson()
                            val orderList = ArrayList<String>()
                            orderList.add(orderId)
                            val json = gson.toJson(JsonDataOrderId(orderList))
                            apiRepositoryImpl
                                .getSharedPreferences()
                                .putString(this, "ESCALATION_POPUP", json)
                            EventBus.getDefault().post(EscalationPopup(json))
                        }
                    }
                    else{
                        // The append path converts the order id with toString before comparing and
                        // storing it.
                        val data = orderId
                        val gson = Gson()
                        val orderList = gson.fromJson(getJson, JsonDataOrderId::class.java).orderIdList
                        var flag = false
                        for (i in orderList)
                            if (i.equals(data.toString(), true))
                                flag = true
                        if (!flag) {
                            orderList.add(data.toString())
                            val orderListJson = gson.toJson(JsonDataOrderId(orderList))
                            apiRepositoryImpl.getSharedPreferences().putString(
                                this,
                                "ESCALATION_POPUP",
                                orderListJson
                            )

                            EventBus.getDefault().post(EscalationPopup(orderListJson))
                        }
                    }
                }else if (type == "33") {
                    // Type 33 ignores order_id and records the Long stored under "id" in shared
                    // preferences as a decimal string; for example 42 becomes "42". Once that
                    // value is listed, later type 33 messages change nothing.
                    val getJson = apiRepositoryImpl.getSharedPreferences()
                        .getString(this, "MASK_MAND")
                    if (getJson.isEmpty()) {
                        val data = apiRepositoryImpl.getSharedPreferences().getLong(this, "id")
                        val gson = Gson()
                        val orderList = ArrayList<String>()
                        orderList.add(data.toString())
                        val json = gson.toJson(JsonDataOrderId(orderList))
                        apiRepositoryImpl
                            .getSharedPreferences()
                            .putString(this, "MASK_MAND", json)
                        EventBus.getDefault().post(MaskMandatoryPopup(json))
                    } else {
                        val data = apiRepositoryImpl.getSharedPreferences().getLong(this, "id")
                        val gson = Gson()
                        val orderList = gson.fromJson(getJson, JsonDataOrderId::class.java).orderIdList
                        var flag = false
                        for (i in orderList)
                            if (i.equals(data.toString(), true))
                                flag = true
                        if (!flag) {
                            orderList.add(data.toString())
                            val orderListJson = gson.toJson(JsonDataOrderId(orderList))
                            apiRepositoryImpl.getSharedPreferences().putString(
                                this,
                                "MASK_MAND",
                                orderListJson
                            )
                            EventBus.getDefault().post(MaskMandatoryPopup(orderListJson))
                        }
                    }
                }else if (type == "27") {
                    // Type 27 keeps order ids under "CUSTOMER_POPUP" and posts
                    // CustomerDataPopupEvent.
                    val getJson = apiRepositoryImpl.getSharedPreferences()
                        .getString(this, "CUSTOMER_POPUP")
                    if (getJson.isEmpty()) {
                        if (orderId != null) {
                            val gson = Gson()
                            val orderList = ArrayList<String>()
                            orderList.add(orderId)
                            val json = gson.toJson(JsonDataOrderId(orderList))
                            apiRepositoryImpl
                                .getSharedPreferences()
                                .putString(this, "CUSTOMER_POPUP", json)
                            EventBus.getDefault().post(CustomerDataPopupEvent(json))
                        }
                    }else{
                        if (orderId != null) {
                            val gson = Gson()
                            val orderList = gson.fromJson(getJson, JsonDataOrderId::class.java).orderIdList
                            // Unlike the other types, this append path adds the id without
                            // checking for an existing match, so each message for an order adds
                            // one more entry and posts again.
                            orderList.add(orderId)
                            val orderListJson = gson.toJson(JsonDataOrderId(orderList))
                            apiRepositoryImpl.getSharedPreferences().putString(
                                this,
                                "CUSTOMER_POPUP",
                                orderListJson
                            )
                            EventBus.getDefault().post(CustomerDataPopupEvent(orderListJson))
                        }
                    }

                } else {
                    // Only types without popup bookkeeping reach this point, where the simple
                    // channel is registered and the notification is posted with a time-based id.
                    notificationManager.createNotificationChannel(notificationChannel)
                    notificationManager.notify(
                        (System.currentTimeMillis()).toInt(),
                        notificationBuilder?.build()
                    )
                }
            }
        }
    }


    /**
     * Adjusts the shared builder in place and must run before build(): types 14 and 15 become
     * sticky on API 26 and above, and type 21 vibrates.
     */
    private fun checkSticky(type: String?, notificationBuilder: NotificationCompat.Builder?) {
        if (type == "14" || type == "15") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Ongoing stops the user from swiping the notification away, and turning
                // auto-cancel off keeps it after a tap. The timeout is then what removes it.
                notificationBuilder?.setTimeoutAfter(900000) // 15 minutes
                notificationBuilder?.setOngoing(true)
                notificationBuilder?.setAutoCancel(false)
            }
        } else if (type == "21") {
            vibrate()
        }
    }


    /**
     * Vibrates once for 500 ms. On API 26 and above the amplitude is 20 on the 1 to 255 scale;
     * older versions use the duration-only overload, which has no amplitude.
     */
    private fun vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(Context.VIBRATOR_SERVICE).let { it as Vibrator }.vibrate(
                VibrationEffect.createOneShot(
                    500,
                    20
                )
            )
        } else {
            @Suppress("DEPRECATION")
            getSystemService(Context.VIBRATOR_SERVICE).let { it as Vibrator }.vibrate(500)
        }
    }

}
