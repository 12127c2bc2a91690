package de.solvaren.tracker

/** An event the SDK reports to SolvaRen.Callback. */
interface Event
