/*
 * UI event describing a text prompt with a title, placeholder, optional default value, button
 * label and optional keyboard type. Equality compares all five fields.
 */
package nl.teltetro.ui.base

class Prompt(
    val title: String,
    val placeholder: String,
    val defaultValue: String?,
    val button: String,
    val keyboard: String?
) : UiEvent() {
    override fun equals(other: Any?): Boolean {
        return this === other || other is Prompt &&
                title == other.title &&
                placeholder == other.placeholder &&
                defaultValue == other.defaultValue &&
                button == other.button &&
                keyboard == other.keyboard
    }

    /**
     * Each field is mixed in with the factor 31. A null defaultValue or keyboard adds 0, which
     * matches equals treating two nulls as equal.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + placeholder.hashCode()
        result = 31 * result + (defaultValue?.hashCode() ?: 0)
        result = 31 * result + button.hashCode()
        result = 31 * result + (keyboard?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Prompt(title=$title, placeholder=$placeholder, " +
                "default=$defaultValue, button=$button, keyboard=$keyboard)"
    }
}
