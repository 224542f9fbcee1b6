package unnamed

/** Glide's entry point and request builder, under the names the screens call them by. */
typealias ImageLoader = com.bumptech.glide.Glide

typealias ImageRequest<T> = com.bumptech.glide.RequestBuilder<T>
