/*
 * Immutable view of one push-to-talk channel's display and lock flags.
 */
package com.lanvino.common.pushtotalk

data class PttChannel(
  val name: String,
  val pinned: Boolean,
  val enabled: Boolean,
  val enabledLocked: Boolean,
  val default: Boolean,
  val defaultLocked: Boolean
)
