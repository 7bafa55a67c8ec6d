package com.cyroren.nodraw3d.model.database

import com.raizlabs.android.dbflow.annotation.Database

/**
 * The app's one database; UserArchiveModel's @Table points here. The file is NAME + ".db".
 */
@Database(name = AppDatabase.NAME, version = AppDatabase.VERSION)
object AppDatabase {
    const val NAME = "AppDatabase"
    const val VERSION = 1
}
