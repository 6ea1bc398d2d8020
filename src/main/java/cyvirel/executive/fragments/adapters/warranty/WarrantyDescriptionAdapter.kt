/*
 * Declares an empty class with no members or supertype.
 */
package cyvirel.executive.fragments.adapters.warranty

class WarrantyDescriptionAdapter
