/*
 * Builds the instance once under double-checked locking; later arguments are ignored, and creator
 * is dropped afterwards so what it captures can be collected.
 */
package unnamed

/** Base for a companion that makes its class's one instance, from the first argument asked with. */
open class SingletonHolder<T, A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator!!(arg).also {
            instance = it
            creator = null
        }
    }
}
