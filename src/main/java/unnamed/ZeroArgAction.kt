package unnamed

/** An action with no arguments. */
fun interface ZeroArgAction<T> {
    operator fun invoke(): T
}
