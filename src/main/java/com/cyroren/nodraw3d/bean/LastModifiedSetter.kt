/*
 * Declares one mutable Long property, lastModified, for implementing types to provide.
 */
package com.cyroren.nodraw3d.bean

interface LastModifiedSetter {
    var lastModified: Long
}
