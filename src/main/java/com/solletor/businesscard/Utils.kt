package com.solletor.businesscard

import android.content.Context
import android.widget.Toast

/** Shows the message as a short toast. */
fun toast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/** A form field is valid when it holds any text; the callers trim it first. */
fun String.isValid(): Boolean = isNotEmpty()

@JvmName("isValidText")
fun isValid(text: String): Boolean = text.isValid()
