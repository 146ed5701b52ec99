package app.util

import android.app.Activity
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import nl.teltetro.app.R

/**
 * The app's standard dialogs. Each one that takes [onRetry] shows a retry button when it is
 * given, and only an OK button otherwise.
 */
fun Activity.showErrorDialog(message: String? = null, onRetry: (() -> Unit)? = null) {
    showMessageDialog(
        getString(R.string.util_error_dialog_title),
        message ?: getString(R.string.util_error_dialog_message),
        onRetry
    )
}

fun Activity.showGeneralErrorDialog(message: String? = null, onRetry: (() -> Unit)? = null) {
    showMessageDialog(
        getString(R.string.util_general_error_dialog_title),
        message ?: getString(R.string.util_general_error_dialog_message),
        onRetry
    )
}

fun Activity.showNoNetworkDialog(onRetry: (() -> Unit)? = null) {
    showMessageDialog(
        getString(R.string.util_no_network_dialog_title),
        getString(R.string.util_no_network_dialog_message),
        onRetry
    )
}

fun Activity.showNoNetworkRetryDialog(onRetry: () -> Unit) = showNoNetworkDialog(onRetry)

/** Tells the user to sign in first; the positive button opens the login screen. */
fun Activity.showNotLoggedInDialog() {
    if (isFinishing) return
    AlertDialog.Builder(this)
        .setTitle(R.string.util_not_logged_in_dialog_title)
        .setMessage(R.string.util_not_logged_in_dialog_message)
        .setPositiveButton(R.string.util_dialog_sign_in) { _, _ -> showAccount() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/** A dialog with one button, which calls [onConfirm]. */
fun Activity.showDialog(
    title: String?,
    message: String? = null,
    buttonTitle: String? = null,
    onConfirm: () -> Unit
) {
    if (isFinishing) return
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(buttonTitle ?: getString(android.R.string.ok)) { _, _ -> onConfirm() }
        .show()
}

/**
 * A dialog with a text field. The positive button hands over the entered text, the negative
 * button (and cancelling) calls [onNegativeButtonListener]. [keyboard] picks the input type:
 * "number", "decimal", "email", "phone", "url" or plain text.
 */
fun Activity.showPromptDialog(
    title: String?,
    button: String?,
    defaultValue: String?,
    placeholder: String?,
    onPositiveButtonListener: (String) -> Unit,
    onNegativeButtonListener: () -> Unit,
    keyboard: String? = null
) {
    if (isFinishing) return
    val input = EditText(this).apply {
        inputType = when (keyboard?.lowercase()) {
            "number", "numeric" -> InputType.TYPE_CLASS_NUMBER
            "decimal" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "phone" -> InputType.TYPE_CLASS_PHONE
            "url" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            else -> InputType.TYPE_CLASS_TEXT
        }
        hint = placeholder
        defaultValue?.let { setText(it); setSelection(it.length) }
    }
    AlertDialog.Builder(this)
        .setTitle(title)
        .setView(input)
        .setPositiveButton(button ?: getString(android.R.string.ok)) { _, _ ->
            onPositiveButtonListener(input.text.toString())
        }
        .setNegativeButton(android.R.string.cancel) { _, _ -> onNegativeButtonListener() }
        .setOnCancelListener { onNegativeButtonListener() }
        .show()
}

/** Lets the user choose between the gallery, recording a video and taking a photo. */
fun Activity.showPickerDialog(
    pickPhoto: () -> Unit,
    captureVideo: () -> Unit,
    capturePhoto: () -> Unit,
    cancel: (() -> Unit)? = null
) {
    if (isFinishing) return
    val options = arrayOf(
        getString(R.string.util_picker_gallery),
        getString(R.string.util_picker_video),
        getString(R.string.util_picker_photo)
    )
    AlertDialog.Builder(this)
        .setItems(options) { _, which ->
            when (which) {
                0 -> pickPhoto()
                1 -> captureVideo()
                else -> capturePhoto()
            }
        }
        .setNegativeButton(android.R.string.cancel) { _, _ -> cancel?.invoke() }
        .setOnCancelListener { cancel?.invoke() }
        .show()
}

private fun Activity.showMessageDialog(title: String, message: String, onRetry: (() -> Unit)?) {
    if (isFinishing) return
    val builder = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
    if (onRetry != null) {
        builder.setPositiveButton(R.string.util_dialog_retry) { _, _ -> onRetry() }
            .setNegativeButton(android.R.string.cancel, null)
    } else {
        builder.setPositiveButton(android.R.string.ok, null)
    }
    builder.show()
}
