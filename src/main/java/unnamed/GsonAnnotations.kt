package unnamed

/** Gson's field annotations under the names the models use. */
typealias Exposed = com.google.gson.annotations.Expose
typealias JsonName = com.google.gson.annotations.SerializedName
