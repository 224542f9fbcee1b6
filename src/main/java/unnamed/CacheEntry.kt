package unnamed

/**
 * The getters return the constructor values unchanged.
 */
class CacheEntry(@JvmField val value: CachedValue, @JvmField val policy: CachePolicy, @JvmField val expiresAt: Long) : CacheEntryBase() {
	override fun getExpiresAt(): Long = expiresAt
	override fun getPolicy(): CachePolicy = policy
	override fun getValue(): CachedValue = value
}
