package me.solvino.common.function

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/** Copies input to output and closes both; returns the number of bytes copied. */
fun copy(input: InputStream, output: OutputStream): Long = input.use { output.use { input.copyTo(output) } }

/** Copies the file from into to, replacing its content; returns the number of bytes copied. */
fun copyFile(from: File, to: File): Long = copy(FileInputStream(from), FileOutputStream(to))
