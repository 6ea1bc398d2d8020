/*
 * Room access to the call_logs table: read every row, count rows, clear the table, add one entry
 * at a time, and stamp an end time on the row with the highest id.
 */
package cyvirel.executive.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cyvirel.executive.database.CallLogsRecordEntity

@Dao
interface CallLogsDao {
    @Query("SELECT * FROM call_logs")
    fun getCallLogs(): List<CallLogsRecordEntity>

    @Query("SELECT COUNT(*) FROM call_logs")
    fun getCallLogCount(): Int

    @Query("DELETE FROM call_logs")
    fun deleteAllLogs()

    /**
     * An entry that conflicts with an existing key is dropped silently, and the stored row stays
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertCallLog(callLogEntry: CallLogsRecordEntity)

    // Sets the end time of the most recently inserted log
    @Query("UPDATE call_logs set endTime = :endTime WHERE id=(SELECT MAX(id) from call_logs)")
    fun updateEndTime(endTime: Long)
}
