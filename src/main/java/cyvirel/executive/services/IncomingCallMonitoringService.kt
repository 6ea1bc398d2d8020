package cyvirel.executive.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import cyvirel.executive.database.CallLogsRecordEntity
import cyvirel.executive.database.GoMechDB
import cyvirel.executive.database.dao.CallLogsDao
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Records the phone's calls into call_logs while it runs: a row with the number and start time
 * when a call starts (ringing, or off-hook straight from idle for an outgoing call), and the end
 * time on the latest row when the phone is idle again.
 */
class IncomingCallMonitoringService : Service() {

    private lateinit var telephonyManager: TelephonyManager
    private lateinit var callLogsDao: CallLogsDao

    // One thread keeps each update after its insert.
    private val dbExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private val callStateListener = object : PhoneStateListener() {
        private var lastState = TelephonyManager.CALL_STATE_IDLE

        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            if (state == lastState) {
                return
            }
            val now = System.currentTimeMillis()
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> insertCall(phoneNumber, now)
                // Off-hook after ringing is the answer of the call already recorded.
                TelephonyManager.CALL_STATE_OFFHOOK -> if (lastState == TelephonyManager.CALL_STATE_IDLE) {
                    insertCall(phoneNumber, now)
                }
                TelephonyManager.CALL_STATE_IDLE -> dbExecutor.execute { callLogsDao.updateEndTime(now) }
            }
            lastState = state
        }
    }

    override fun onCreate() {
        super.onCreate()
        callLogsDao = GoMechDB.getInstance(this).callLogsDao()
        telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE)
        // Writes already queued still run.
        dbExecutor.shutdown()
        super.onDestroy()
    }

    private fun insertCall(phoneNumber: String?, startTime: Long) {
        dbExecutor.execute {
            callLogsDao.insertCallLog(CallLogsRecordEntity(phoneNumber = phoneNumber, startTime = startTime))
        }
    }
}
