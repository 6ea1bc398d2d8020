/*
 * Room database class: Room generates the two DAOs, the tables of the listed entities and the
 * order_details_status_data view. Callers get the single instance from getInstance, which builds
 * it on first use with the application context, so holding it never keeps an Activity alive.
 */
package cyvirel.executive.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import cyvirel.executive.database.dao.CallLogsDao
import cyvirel.executive.database.dao.RoomDao
import cyvirel.executive.models.createorder.StatusObj
import cyvirel.executive.models.home.response.CarTypeResponse
import cyvirel.executive.models.home.response.CarVariant
import cyvirel.executive.models.home.response.ClusterCR
import cyvirel.executive.models.home.response.FleetDetails
import cyvirel.executive.models.home.response.FleetInfoByUser
import cyvirel.executive.models.home.response.GarageDetails
import cyvirel.executive.models.home.response.InsuranceBroker
import cyvirel.executive.models.home.response.InsuranceCompany
import cyvirel.executive.models.home.response.InsuranceCompanyAddress
import cyvirel.executive.models.home.response.OrderDetails
import cyvirel.executive.models.home.response.PackageDetails
import cyvirel.executive.models.home.response.PartDetails
import cyvirel.executive.models.home.response.ServiceAll
import cyvirel.executive.models.home.response.ServiceTypeDetail
import cyvirel.executive.models.home.response.UserDetail
import cyvirel.executive.models.login.response.CityDetails
import cyvirel.executive.models.orders.orderstatus.OrderStatusType

/**
 * The app's local store: the master data lists RoomDao caches and the call logs. One instance per
 * process, from getInstance.
 */
@Database(
    entities = [
        CityDetails::class,
        GarageDetails::class,
        FleetDetails::class,
        UserDetail::class,
        ServiceAll::class,
        ServiceTypeDetail::class,
        PartDetails::class,
        OrderDetails::class,
        PackageDetails::class,
        StatusObj::class,
        OrderStatusType::class,
        FleetInfoByUser::class,
        CarVariant::class,
        CarTypeResponse::class,
        InsuranceCompanyAddress::class,
        InsuranceCompany::class,
        InsuranceBroker::class,
        ClusterCR::class,
        CallLogsRecordEntity::class
    ],
    views = [OrderDetailsStatusData::class],
    version = 1,
    exportSchema = false
)
/**
 * With version = 1 and no migrations given to the builder, changing any listed entity's schema
 * needs a new version plus a migration or destructive fallback, or Room throws when it opens the
 * existing file.
 */
abstract class GoMechDB : RoomDatabase() {

    abstract fun roomDao(): RoomDao

    abstract fun callLogsDao(): CallLogsDao

    companion object {
        /**
         * The name of the database file on disk; changing it means starting from an empty
         * database.
         */
        private const val DATABASE_NAME = "gomech_db"

        @Volatile
        private var instance: GoMechDB? = null

        fun getInstance(context: Context): GoMechDB {
            // The instance is checked once without the lock and again inside it, so two threads
            // racing on first use build only one database.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, GoMechDB::class.java, DATABASE_NAME)
                    // the screens read and store their lists on the main thread (CommonFilterFragment, BrokerListFragment)
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
        }
    }
}
