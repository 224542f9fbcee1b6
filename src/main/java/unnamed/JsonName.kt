package unnamed

import com.squareup.moshi.Json

/**
 * The models' wire-name annotation, Moshi's [Json], under the two names the model files use. The
 * models put it on the field (`@field:`), which ShowAllUtils' Moshi reads.
 */
typealias w56 = Json

typealias JsonName = Json
