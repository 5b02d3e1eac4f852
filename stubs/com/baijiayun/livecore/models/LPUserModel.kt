// Stand-in for the live-class core's user model (the maker's SDK, not fetched).
package com.baijiayun.livecore.models

class LPUserModel(val number: String, val name: String)
