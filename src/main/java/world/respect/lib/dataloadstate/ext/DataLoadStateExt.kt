package world.respect.lib.dataloadstate.ext

import world.respect.lib.dataloadstate.*

fun <T> DataLoadState<T>.dataOrNull(): T? = (this as? DataReadyState<T>)?.data
