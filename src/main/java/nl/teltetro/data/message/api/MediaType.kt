package nl.teltetro.data.message.api

/**
 * Media kinds, each with its name as used by the API.
 */
enum class MediaType(val value: String) {
  /**
   * value carries the API spelling. name gives "AUDIO", not "audio".
   */
  AUDIO("audio"),
  VIDEO("video"),
  IMAGE("image")
}
