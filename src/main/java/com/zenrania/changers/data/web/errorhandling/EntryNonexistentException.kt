package com.zenrania.changers.data.web.errorhandling

/** The custom activity entry does not exist (ENTRY_NONEXISTENT). */
class EntryNonexistentException : CustomActivityException()
