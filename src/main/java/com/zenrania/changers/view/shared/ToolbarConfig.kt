package com.zenrania.changers.view.shared

/**
 * The toolbar set-up a top-level screen asks for through toolbarConfig(); null keeps the
 * activity's own toolbar.
 */
class ToolbarConfig
