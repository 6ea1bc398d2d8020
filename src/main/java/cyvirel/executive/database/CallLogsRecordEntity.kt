package cyvirel.executive.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One phone call seen by IncomingCallMonitoringService. endTime stays null until the phone is idle
 * again (CallLogsDao.updateEndTime sets it on the latest row).
 */
@Entity(tableName = "call_logs")
data class CallLogsRecordEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val phoneNumber: String?,
    val startTime: Long,
    val endTime: Long? = null
)
