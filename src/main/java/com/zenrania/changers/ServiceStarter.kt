package com.zenrania.changers

/**
 * Names the log tag under which SolvaRenManager reports starting the motion tracker; callers use
 * only ServiceStarter::class.
 */
class ServiceStarter
