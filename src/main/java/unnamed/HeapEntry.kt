package unnamed

/**
 * A Heap element that records its owning heap and its index there.
 */
interface HeapEntry {
	fun setHeap(heap: Heap<*>?)
	fun getHeap(): Heap<*>?

	fun getIndex(): Int
	fun setIndex(i: Int)
}
