/*
 * Declares an empty class with no fields or behaviour.
 */
package cyvirel.executive.models.orders

class DummyResponse {
}
