// A stand-in for the Sourcepoint consent platform (com.sourcepoint.cmplibrary), because its
// message and consent servers cannot be reached here. Only the members the app calls.
package com.sourcepoint.cmplibrary

/** Controls a native message; the stand-in never sends native messages. */
interface NativeMessageController
