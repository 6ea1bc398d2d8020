package cyvirel.executive.utils

/**
 * App-wide constants: bundle and intent keys, values compared with server data, and the fixed
 * lists the order screens show.
 */
object AppENUM {

    /** Bundle key under which screens pass their main argument. */
    const val DATA = "data"

    /** Language codes stored as "language"/"language_code" and compared with the locale. */
    const val ENGLISH = "en"
    const val MALAYSIA = "ms"

    /** Realtime Database paths of the selfie and estimate-delivery popups. */
    const val SELFIE = "production/selfiePopup"
    const val ETDPOPUP = "production/etdPopup"

    /** Intent extra carrying the OBD device's DIN after a QR scan. */
    const val OBD_DIN = "obd_din"

    /** Notification data key (and intent extra) with the selected lead status ids. */
    const val selected_statusids = "selected_statusids"

    /** Order type of accessories orders, as a number and as the "order_type" argument string. */
    const val ACCESSORIES_TYPE = 109
    const val ACCESSORIES_TYPE_NAME = "109"

    /** Order type name of accessories leads/orders. */
    const val LEAD_TYPE_ACCESSORIES = "Accessories"

    object OrderTypeENUM {
        const val PREVENTIVE = 100
        const val GENERAL = 101
        const val DOCUMENT = 102
        const val INSURANCE = 103
        const val INSURANCE_STR = "103"
    }

    /** Values of the stored "cr_type". */
    object LoginType {
        const val RETAIL = "Retail"
        const val INSURANCE = "Insurance"
    }

    /** Values of the stored "user_type". */
    object UserTypeENUM {
        const val CUSTOMER_REPRESENTIVE = "CR"
        const val CLUSTER_CUSTOMER_REPRESENTIVE = "Cluster CR"
        const val CENTRAL_CUSTOMER_REPRESENTIVE = "Central CR"
        const val GROUND_INSURANCE = "GI"
        const val CLUSTER_GROUND_INSURANCE = "Cluster GI"
        const val GARAGE_OPERATION = "Operation/Garage"
    }

    /** Tab titles of the order detail pager, also passed as the "open" extra. */
    object OrderDetailPage {
        const val ORDER_SUMMERY = "Summary"
        const val ORDER_DETAIL = "Details"
        const val ORDER_INVENTORY = "Inventory"
        const val ORDER_FILES = "Files"
        const val ORDER_JOB_CARD = "Job Card"
        const val ORDER_ESTIMATE = "Estimate"
        const val ORDER_SURVEYOR_BILL = "Surveyor Bill"
        const val ORDER_CUSTOMER_BILL = "Customer Bill"
        const val HEALTH_CARD = "Health Card"
        const val ORDER_PAYMENT = "Payment"
        const val ORDER_HISTORY = "History"
    }

    /** Payment request keys, payment mode names and collection channels. */
    object PaymentStaticValue {
        const val TYPE = "type"
        const val TRANSACTION_ID = "transaction_id"
        const val BANK_TRANSACTION_ID = "bank_transaction_id"
        const val GM_TRANSACTION_ID = "gm_transaction_id"
        const val TRANSACTION_STATUS = "transaction_status"
        const val TRANSACTION_AMOUNT = "transaction_amount"
        const val CHANNEL = "channel"
        const val COLLECTION_BY = "collected_by"
        const val COLLECTED_FROM = "collected_from"
        const val REMARK = "remark"

        const val CYVIREL_ORDER_OF = "1"
        const val GARAGE_ORDER_OF = "2"

        const val ONLINE_PAYTM = "Online Paytm"
        const val PAYTM = "Paytm"
        const val CASH = "Cash"
        const val CHEQUE = "Cheque"
        const val ONLINE_PAY_U_MONEY = "Online PayUMoney"
        const val ONLINE_INSTAMOJO = "Online Instamojo"
        const val DEBIT_CREDIT_CARD = "Debit/Credit Card"
        const val D0_RECEIVED = "DO Received"
        const val GOOGLE_PAY = "Google Pay"
        const val NEFT_RTGS = "NEFT/RTGS"
        const val POS = "POS"
    }

    /** Row types (LEAD_ORDER_TYPE) and sections (SECTION) of the lead dashboard. */
    object ClusterRowType {
        const val LEAD_TITLE = 0
        const val ROW_LEAD = 1
        const val MY_TEAM_TITLE = 2
        const val MY_TEAM_ROW = 3

        const val FIRST_SECTION = 1
        const val SECOND_SECTION = 2
    }

    /** Which checklist an inventory grid item belongs to. */
    object InventoryAdapterENUM {
        const val CAR_DOC = 1
        const val INVETORY = 2
        const val BATTTERY = 3
    }

    /** Order priority; the index is what is sent as order_priority (0 normal, 1 express). */
    val orderPriority = arrayOf("Normal", "Express")

    /** Insurance order type; the index is the insurance_order_type (0 non-cashless, 1 cashless). */
    val insursnceOrderType = arrayOf("Non Cashless", "Cashless")

    /** Pickup/delivery slots as shown, and (same index) as sent to the server. */
    @JvmField
    val timeSlotList = arrayOf(
        "10:30 AM", "11:30 AM", "12:30 PM", "01:30 PM", "02:30 PM", "03:30 PM",
        "04:30 PM", "05:30 PM", "06:30 PM", "07:30 PM", "08:30 PM", "09:30 PM"
    )
    val timeSlotPost = arrayOf(
        "10:30", "11:30", "12:30", "13:30", "14:30", "15:30",
        "16:30", "17:30", "18:30", "19:30", "20:30", "21:30"
    )

    /** A copy of the slots for lists that filter or change what they show. */
    fun getTimeSlotList(): Array<String> = timeSlotList.copyOf()

    /** Car documents checklist; "No Document" excludes the others. */
    val carDocuments = arrayOf("RC", "Insurance", "PUC", "Service Book", "No Document")

    /** Car inventory checklist. */
    val inventoryItemsInsurance = arrayOf(
        "Stepney", "Jack", "Tool Kit", "Music System", "Spare Key", "Mobile Charger",
        "First Aid Kit"
    )

    /** Battery brands (India); index 6 is the free-text "Others" entry. */
    val battryBrands = arrayOf(
        "Amaron", "Exide", "SF Sonic", "Tata Green", "Luminous", "Bosch", "Others"
    )

    /** Battery brands (Malaysia). */
    val malaysiaBattryBrands = arrayOf("Amaron", "Bosch", "Century", "Varta", "Yuasa", "Solite")
}
