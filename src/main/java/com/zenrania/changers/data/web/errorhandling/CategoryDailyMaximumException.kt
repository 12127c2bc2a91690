package com.zenrania.changers.data.web.errorhandling

/** The category's entries for today are used up (ENTRY_CATEGORY_DAILY_MAXIMUM). */
class CategoryDailyMaximumException : CustomActivityException()
