package com.example.ezmenu.services

/**
 * Lệnh ESC/POS dùng để điều khiển máy in nhiệt.
 */
class ESCCommand {
    /**
     * ESC and GS are the ESC/POS prefix bytes; every command below is one of them followed by its
     * parameters.
     */
    private companion object {
        const val ESC: Byte = 0x1B
        const val GS: Byte = 0x1D
    }

    fun initPrinter(): ByteArray = byteArrayOf(ESC, 0x40, ESC, 0x74, 0x1E) // ESC @ (Init), ESC t 30 (code page)

    fun alignLeft(): ByteArray = byteArrayOf(ESC, 0x61, 0x00) // ESC a 0
    fun alignCenter(): ByteArray = byteArrayOf(ESC, 0x61, 0x01) // ESC a 1
    fun alignRight(): ByteArray = byteArrayOf(ESC, 0x61, 0x02) // ESC a 2

    fun setBold(enable: Boolean): ByteArray = byteArrayOf(ESC, 0x45, if (enable) 0x01 else 0x00) // ESC E n

    fun setTextSize(size: Int): ByteArray {
        // Only 2 is recognised; 0, 1, 3 or any other value prints at normal size.
        val sizeByte = when (size) {
            // The high nibble scales width and the low nibble height, so 0x11 doubles both.
            2 -> 0x11.toByte() // 2x width, 2x height
            else -> 0x00.toByte() // 1x
        }
        return byteArrayOf(GS, 0x21, sizeByte) // GS ! n
    }

    fun cutPaper(): ByteArray = byteArrayOf(GS, 0x56, 0x41, 0x08) // GS V 65 8 (Partial cut after feed)
}
