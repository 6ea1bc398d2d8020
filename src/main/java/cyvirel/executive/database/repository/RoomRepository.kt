/*
 * Gives the rest of the app one object for writing and reading its locally stored reference data:
 * car types and variants, cities, clusters, fleets, garages, insurers, orders, packages, parts,
 * services, users and statuses. Most methods forward their arguments straight to a single DAO call
 * and return that call's result unchanged, with no mapping, caching or checks of their own. A list
 * is usually written with an insert method and read back later through the matching get method or
 * one of the filtered queries. Every call runs synchronously, so the caller chooses the thread.
 * Two methods clear data, at different scopes: removeAllData works through the DAO, and clearData
 * works through the database handle.
 */
package cyvirel.executive.database.repository

import cyvirel.executive.database.GoMechDB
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
 * Both dependencies come in through the constructor. The public goMechDB is used only by
 * clearData, and all other work goes through the private roomDao.
 */
class RoomRepository(private val roomDao: RoomDao,val goMechDB: GoMechDB) {
    fun insertCarTypeList(data: List<CarTypeResponse>) {
        roomDao.insertCarTypeList(data)
    }

    fun getCarTypeList(): List<CarTypeResponse> {
        return roomDao.getCarTypeList()
    }

    fun insertCarVariantList(data: List<CarVariant>) {
        roomDao.insertCarVariantList(data)
    }

    /**
     * Runs two separate DAO removals in order, car data first and then order details. There is no
     * transaction here, so if the second call throws, the first removal has already happened.
     * Other stored lists, such as cities, garages or users, are not touched here.
     */
    fun removeAllData(){
        roomDao.removeCarData()
        roomDao.removeOrderDetails()
    }


    fun getCarVariantList(): List<CarVariant> {
        return roomDao.getCarVariantList()
    }

    fun insertCityList(data: List<CityDetails>) {
        roomDao.insertCityDetailsList(data)
    }

    fun getCityList(): List<CityDetails> {
        return roomDao.getCityDetails()
    }

    /**
     * The return type is a plain Int rather than a nullable one, so the DAO's declaration decides
     * what happens when no row matches the location.
     */
    fun getRegionIdByLocationId(locationId:Int): Int {
        return roomDao.getRegionIdByLocationId(locationId)
    }

    /**
     * Passes the location id unchanged as the argument of the DAO's region-keyed city query. The
     * result is a list of Int ids, not CityDetails rows.
     */
    fun getCityListByLocationId(locationId: Int): List<Int> {
        return roomDao.getCityListByRegionId(locationId)
    }

    fun insertClusterCrList(data: List<ClusterCR>) {
        roomDao.insertClusterCrList(data)
    }

    fun getClusterCrList(): List<ClusterCR> {
        return roomDao.getClusterCrList()
    }

    fun insertFleetInfoList(data: List<FleetInfoByUser>) {
        roomDao.insertFleetInfoByUserList(data)
    }

    fun getFleetInfoList(): List<FleetInfoByUser> {
        return roomDao.getFleetInfoByUserList()
    }

    fun insertFleetList(data: List<FleetDetails>) {
        roomDao.insertFleetDetailsList(data)
    }

    fun getFleetList(): List<FleetDetails> {
        return roomDao.getFleetDetailsList()
    }

    fun insertGarageDetailsList(data: List<GarageDetails>) {
        roomDao.insertGarageList(data)
    }

    /**
     * Passes the garage name through as given; the DAO query defines how it is matched.
     */
    fun getGarageDetailsList(garageName: String): List<GarageDetails> {
        return roomDao.getGarageDetailsList(garageName)
    }

    /**
     * The result is nullable, so callers must handle the case where no garage has this id.
     */
    fun getGarageDetailsById(garageId: String): GarageDetails? {
        return roomDao.getGarageById(garageId)
    }

    fun getGarageListByLocationId(locationId: Int): List<GarageDetails> {
        return roomDao.getGarageListByLocationId(locationId)
    }

    fun insertInsuranceBrokerList(data: List<InsuranceBroker>) {
        roomDao.insertInsuranceBrokerList(data)
    }

    fun getInsuranceBrokerList(): List<InsuranceBroker> {
        return roomDao.getInsuranceBrokerList()
    }

    fun insertInsuranceCompanyList(data: List<InsuranceCompany>) {
        roomDao.insertInsuranceCompanyList(data)
    }

    fun getInsuranceCompanyList(): List<InsuranceCompany> {
        return roomDao.getInsuranceCompanyList()
    }

    fun insertOrderDetailsList(data: List<OrderDetails>) {
        roomDao.insertOrderDetailsList(data)
    }

    fun getOrderDetailsList(): List<OrderDetails> {
        return roomDao.getOrderDetailsList()
    }

    fun getOrderDetailsListByStatusType(statusType: Int): List<OrderDetails> {
        return roomDao.getOrderDetailsByStatusType(statusType)
    }
    /**
     * Narrows the status-type query above by also passing a status name. Both values reach the DAO
     * unchanged.
     */
    fun getOrderDetailsListByStatusTypeAndName(statusType: Int,statusName:String): List<OrderDetails> {
        return roomDao.getOrderDetailsByStatusTypeAndName(statusType,statusName)
    }

    fun insertPackageDetailsList(data: List<PackageDetails>) {
        roomDao.insertPackageDetailsList(data)
    }

    fun getPackageDetailsList(): List<PackageDetails> {
        return roomDao.getPackageDetailsList()
    }

    fun insertPartDetailsList(data: List<PartDetails>) {
        roomDao.insertPartDetailsList(data)
    }

    fun getPartDetailsList(): List<PartDetails> {
        return roomDao.getPartDetailsList()
    }

    fun insertServiceAllList(data: List<ServiceAll>) {
        roomDao.insertServiceAllList(data)
    }

    fun getServiceAllList(): List<ServiceAll> {
        return roomDao.getServiceAllList()
    }

    fun insertServiceTypeList(data: List<ServiceTypeDetail>) {
        roomDao.insertServiceTypeDetailsList(data)
    }

    fun getServiceTypeDetailsList(): List<ServiceTypeDetail> {
        return roomDao.getServiceTypeDetailList()
    }
    fun insertInsuranceCompanyAddressList(data: List<InsuranceCompanyAddress>) {
        roomDao.insertInsuranceCompanyAddressList(data)
    }

    fun getInsuranceCompanyAddressList(): List<InsuranceCompanyAddress> {
        return roomDao.getInsuranceCompanyAddressList()
    }

    fun getInsuranceCompanyAddressByLocation(locationId: Int): List<InsuranceCompanyAddress> {
        return roomDao.getInsuranceCompanyAddressByLocation(locationId)
    }

    fun insertUserDetailsList(data: List<UserDetail>) {
        roomDao.insertUserDetailsList(data)
    }

    fun getUserDetailsList(): List<UserDetail> {
        return roomDao.getUserDetailsList()
    }

    /**
     * userType may be null and is forwarded as null; the DAO query decides how a null type is
     * treated.
     */
    fun getUserDetailsListByUserType(userType:String?): List<UserDetail> {
        return roomDao.getUserDetailsListByUserType(userType)
    }

    /**
     * Returns the same UserDetail type as the user queries above, but filters on an integer
     * apiType instead of the string userType.
     */
    fun getCRListByCRType(apiType: Int): List<UserDetail> {
        return roomDao.getCRListByApiType(apiType)
    }

    fun insertEscalationStatusList(data: List<StatusObj>) {
        roomDao.insertEscalationStatusList(data)
    }

    fun getEscalationStatus(): List<StatusObj> {
        return roomDao.getEscalationStatus()
    }

    /**
     * This and the two count methods below return the DAO's count directly, so a caller can check
     * the size without loading and sizing the full list.
     */
    fun getEscalationStatusCount(): Int {
        return roomDao.getEscalationStatusCount()
    }

    fun getGarageCount(): Int {
        return roomDao.getGarageCount()
    }

    fun getCityCount(): Int {
        return roomDao.getCityCount()
    }

    /**
     * Clears through the database handle instead of a DAO removal, so it is not limited to the car
     * and order data that removeAllData removes. On a Room database, clearAllTables must not be
     * called on the main thread.
     */
    fun clearData() {
        goMechDB.clearAllTables()
    }
    /**
     * Order status types have their own insert and read pair, like the other lists. The read side
     * calls the DAO's getOrderStatusTypeList.
     */
    fun insertOrderStatusList(data: List<OrderStatusType>){
        roomDao.insertOrderStatusList(data)
    }
    fun getOrderStatusList(): List<OrderStatusType> {
        return roomDao.getOrderStatusTypeList()
    }

}
