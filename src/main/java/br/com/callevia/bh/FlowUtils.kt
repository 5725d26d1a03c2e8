package br.com.callevia.bh

/**
 * Runs the block only when both values are non-null, passing them smart-cast to non-null types.
 */
inline fun <T1 : Any, T2 : Any> ifNotNull(value1: T1?, value2: T2?, bothNotNull: (T1, T2) -> Unit) {
    if (value1 != null && value2 != null) {
        bothNotNull(value1, value2)
    }
}

// Invokes notNull with the first of the two values that is not null
inline fun <T1 : Any, T2> nullValue(value1: T1?, value2: T2?, notNull: (Any) -> Unit) {
    if (value1 != null) {
        notNull(value1)
    } else if (value2 != null) {
        notNull(value2)
    }
}

inline fun <T1 : Any> ifNotNull(value1: T1?, bothNotNull: (T1) -> Unit) {
    if (value1 != null) {
        bothNotNull(value1)
    }
}
