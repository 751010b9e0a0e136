@file:JvmName("SlideTransitions")

package unnamed

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally

/** Facade for slideInHorizontally / slideOutHorizontally with their default animation spec (the spec's default needs Kotlin). */
fun slideInHorizontally(initialOffsetX: (Int) -> Int): EnterTransition = slideInHorizontally(initialOffsetX = initialOffsetX)

fun slideOutHorizontally(targetOffsetX: (Int) -> Int): ExitTransition = slideOutHorizontally(targetOffsetX = targetOffsetX)
