/*
 * Four start modes whose ordinals, 0 to 3, follow declaration order.
 */
package unnamed

enum class StartMode {
    DEFAULT, LAZY, ATOMIC, UNDISPATCHED
}
