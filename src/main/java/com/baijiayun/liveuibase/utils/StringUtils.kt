package com.baijiayun.liveuibase.utils

/** A mainland mobile number: 11 digits starting 13 to 19. */
fun String.isMobileNumber() = matches(Regex("1[3-9]\\d{9}"))
