package com.zenrania.changers.domain.model.shared

/** One of two values: a [Left] or a [Right]. */
sealed class Either<out L, out R>

data class Left<out L>(val value: L) : Either<L, Nothing>()

data class Right<out R>(val value: R) : Either<Nothing, R>()
