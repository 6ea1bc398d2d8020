/*
 * Room DAO for the locally cached reference and order data: cities, garages, fleets, users,
 * services, parts, orders, packages, statuses, car types, insurers and clusters. Most tables have
 * a full-table read paired with a bulk insert, plus a few counts and filtered lookups by id, type,
 * city or region. Every insert uses IGNORE, so inserting a row whose key already exists keeps the
 * old row. To replace order or car variant data, the matching remove call must run before the
 * insert.
 */
package cyvirel.executive.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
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

@Dao
interface RoomDao {
    @Query("SELECT * FROM city_info")
    fun getCityDetails(): List<CityDetails>

    /**
     * Returns 0 when city_info is empty.
     */
    @Query("SELECT COUNT(*) FROM city_info")
    fun getCityCount(): Int

    /**
     * Conflicting rows are skipped one by one while the rest of the list is still inserted; an
     * empty list changes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertCityDetailsList(cityDetailsList: List<CityDetails>)

    @Query("SELECT COUNT(*) FROM garage_details")
    fun getGarageCount(): Int

    /**
     * Returns null when no garage matches. In SQL, a null garageId compared with = never matches,
     * so a null argument also gives null.
     */
    @Query("SELECT * FROM garage_details where garageId =:garageId")
    fun getGarageById(garageId: String?): GarageDetails?


    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertGarageList(garageDetailsList: List<GarageDetails>)

    @Query("SELECT * FROM fleet_details")
    fun getFleetDetailsList(): List<FleetDetails>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertFleetDetailsList(fleetDetails: List<FleetDetails>)

    @Query("SELECT * FROM user_detail")
    fun getUserDetailsList(): List<UserDetail>

    /**
     * A null userType matches no rows, because SQL = never equals NULL; the result is then an
     * empty list.
     */
    @Query("SELECT * FROM user_detail where userType=:userType")
    fun getUserDetailsListByUserType(userType: String?): List<UserDetail>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertUserDetailsList(userDetailsList: List<UserDetail>)

    @Query("SELECT * FROM service_all")
    fun getServiceAllList(): List<ServiceAll>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertServiceAllList(userDetail: List<ServiceAll>)

    @Query("SELECT * FROM service_type_detail")
    fun getServiceTypeDetailList(): List<ServiceTypeDetail>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertServiceTypeDetailsList(serviceTypeDetails: List<ServiceTypeDetail>)

    @Query("SELECT * FROM part_detail")
    fun getPartDetailsList(): List<PartDetails>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertPartDetailsList(packageDetailsList: List<PartDetails>)

    @Query("SELECT * FROM order_details")
    fun getOrderDetailsList(): List<OrderDetails>

    /**
     * Filters order_details_status_data by statusType and maps each row onto OrderDetails.
     */
    @Query("SELECT * FROM order_details_status_data where statusType=:statusType")
    fun getOrderDetailsByStatusType(statusType: Int): List<OrderDetails>

    /**
     * Both conditions must hold, so a null statusName returns an empty list whatever the
     * statusType is.
     */
    @Query("SELECT * FROM order_details_status_data where statusType=:statusType AND statusName=:statusName")
    fun getOrderDetailsByStatusTypeAndName(statusType: Int, statusName: String?): List<OrderDetails>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertOrderDetailsList(orderDetailsList: List<OrderDetails>)

    /**
     * Clears only order_details, leaving order_details_status_data as it is.
     */
    @Query("DELETE FROM order_details")
    fun removeOrderDetails()

    /**
     * Clears only car_variant; car_type rows remain.
     */
    @Query("DELETE FROM car_variant")
    fun removeCarData()

    @Query("SELECT * FROM package_details")
    fun getPackageDetailsList(): List<PackageDetails>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertPackageDetailsList(packageDetailsList: List<PackageDetails>)

    @Query("SELECT * FROM escalation_status")
    fun getEscalationStatus(): List<StatusObj>

    /**
     * Returns 0 when escalation_status is empty.
     */
    @Query("SELECT COUNT(*) FROM escalation_status")
    fun getEscalationStatusCount(): Int

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertEscalationStatusList(statusList: List<StatusObj>)

    @Query("SELECT * FROM order_status_data")
    fun getOrderStatusTypeList(): List<OrderStatusType>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertOrderStatusList(orderStatusList: List<OrderStatusType>)

    @Query("SELECT * FROM fleet_info_by_user")
    fun getFleetInfoByUserList(): List<FleetInfoByUser>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertFleetInfoByUserList(fleetDetailsList: List<FleetInfoByUser>)

    @Query("SELECT * FROM car_variant")
    fun getCarVariantList(): List<CarVariant>

    /**
     * With IGNORE, variants already stored keep their old values unless removeCarData runs first.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertCarVariantList(carVariantList: List<CarVariant>)


    @Query("SELECT * FROM car_type")
    fun getCarTypeList(): List<CarTypeResponse>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertCarTypeList(carTypeResponseList: List<CarTypeResponse>)

    @Query("SELECT * FROM insurance_company_address_data")
    fun getInsuranceCompanyAddressList(): List<InsuranceCompanyAddress>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertInsuranceCompanyAddressList(insuranceCompanyAddressList: List<InsuranceCompanyAddress>)

    @Query("SELECT * FROM insurance_company_data")
    fun getInsuranceCompanyList(): List<InsuranceCompany>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertInsuranceCompanyList(insuranceCompantList: List<InsuranceCompany>)

    @Query("SELECT * FROM insurance_broker_data")
    fun getInsuranceBrokerList(): List<InsuranceBroker>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertInsuranceBrokerList(fleetDetails: List<InsuranceBroker>)

    @Query("SELECT * FROM cluster_cr_list")
    fun getClusterCrList(): List<ClusterCR>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertClusterCrList(clusterCRList: List<ClusterCR>)

    /**
     * Uses the same user_detail filter as getUserDetailsListByUserType, but binds an Int instead
     * of a String.
     */
    @Query("SELECT * FROM user_detail where userType=:crType")
    fun getCRListByApiType(crType: Int): List<UserDetail>

    /**
     * Maps a city to its region. If several rows share the cityId, only the first row's regionId
     * is returned.
     */
    @Query("SELECT regionId FROM city_info where cityId=:locationId")
    fun getRegionIdByLocationId(locationId: Int): Int

    /**
     * Together with getRegionIdByLocationId, this widens a city to every city in its region. For
     * example, city 12 in region 3 gives getRegionIdByLocationId(12) = 3, and
     * getCityListByRegionId(3) then returns all cityIds with regionId 3, such as [12, 15].
     */
    @Query("SELECT cityId FROM city_info where regionId=:locationId")
    fun getCityListByRegionId(locationId: Int): List<Int>

    /**
     * locationId is compared with cityId here, so it must be a city id, not a region id.
     */
    @Query("SELECT * FROM insurance_company_address_data where cityId=:locationId")
    fun getInsuranceCompanyAddressByLocation(locationId: Int): List<InsuranceCompanyAddress>

    @Query("SELECT * FROM garage_details where cityId=:locationId")
    fun getGarageListByLocationId(locationId: Int): List<GarageDetails>

    /**
     * Wildcards on both sides give a substring match, so "auto" matches "City Auto Works". Any %
     * or _ inside garageName also acts as a wildcard.
     */
    @Query("SELECT * FROM garage_details where garageName LIKE '%' || :garageName || '%'")
    fun getGarageDetailsList(garageName: String): List<GarageDetails>
}
