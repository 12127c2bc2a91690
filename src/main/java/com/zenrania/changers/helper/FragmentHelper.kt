package com.zenrania.changers.helper

import android.content.Context

/**
 * Holds the context a fragment had when it set up; ActivitiesFragment keeps one per view.
 */
class FragmentHelper(val context: Context)
