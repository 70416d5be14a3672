package com.melriria.jellyskinformcpe

const val SHOW_GRID_VIEW = true
const val SHOW_GRID_COL = 2
const val ADMOB_NATIVE_START = 3
const val ADMOB_NATIVE_INTERVAL = 5

// The content server; the stand-in in stubs/ listens here.
const val BASE_URL = "http://localhost:8317/"
const val STORE_URL = "https://play.google.com/store/apps/details?id="
const val NEXT_APP_URL = "https://play.google.com/store/apps/developer?id=Melriria"
