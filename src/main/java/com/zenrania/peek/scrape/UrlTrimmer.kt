package com.zenrania.peek.scrape

fun trim(url: String) = url
    .removePrefix("https://")
    .removePrefix("http://")
    .removeSuffix("/")
