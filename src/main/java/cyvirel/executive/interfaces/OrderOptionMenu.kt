/*
 * Callback for an order's option-menu choice, carrying the clicked view id and positions.
 */
package cyvirel.executive.interfaces

interface OrderOptionMenu {
    open fun selectOptionMenu(viewId:Int, orderPosition:String, arrivalMode:Int, position:Int)
}
