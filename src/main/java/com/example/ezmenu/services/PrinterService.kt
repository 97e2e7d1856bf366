/*
 * Builds receipts as ESC/POS-style byte streams and sends them to a printer, either over a raw TCP
 * socket or over a USB bulk OUT endpoint. The public entry points printOrder and printShiftReport
 * read "printer_type" from the "ezmenu_prefs" SharedPreferences on each call and pick a transport.
 * The transport methods build the bytes on Dispatchers.IO. They mix ESCCommand calls with text
 * passed through toPrintBytes, send the result, and return true or false. The entry points then
 * switch to Dispatchers.Main to show a Toast. Receipt layout is repeated in each transport method,
 * so a layout change has to be made in every copy.
 */
package com.example.ezmenu.services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.widget.Toast
import com.example.ezmenu.data.api.Order
import java.io.ByteArrayOutputStream
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds only the Context. It is used for SharedPreferences, UsbManager, the permission
 * PendingIntent and Toasts, so settings are read fresh on every print and no state carries over
 * between calls.
 */
class PrinterService(val context: Context) {

    // 1. HÀM IN TỰ ĐỘNG TỪ CÀI ĐẶT
    suspend fun printOrder(order: Order): Boolean {
        // Settings are read on each call, so changing printer settings takes effect on the next
        // print without recreating this service.
        val sharedPref = context.getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)
        val printerType = sharedPref.getString("printer_type", "LAN") ?: "LAN"
        
        // The comparison is exact and case-sensitive: any other value, including "usb" or a
        // missing key, falls through to the LAN path.
        if (printerType == "USB") {
            // printOrderViaUsb switches to Dispatchers.IO itself, so this call suspends the caller
            // rather than blocking the calling thread.
            val success = printOrderViaUsb(order)
            
            // Hiện Toast trên luồng chính
            withContext(Dispatchers.Main) {
                // Toast must be shown from a thread with a Looper, which is why this block runs on
                // Dispatchers.Main after the IO work has finished.
                if (success) {
                    Toast.makeText(context, "Đang in hóa đơn (USB)...", Toast.LENGTH_SHORT).show()
                } else {
                    // The same message covers every USB failure: no device, a permission request
                    // just sent, no usable interface or endpoint, no connection, or a failed
                    // transfer.
                    Toast.makeText(context, "Lưu ý: Chưa kết nối máy in qua USB", Toast.LENGTH_SHORT).show()
                }
            }
            return success
        }
        
        val ip = sharedPref.getString("printer_ip", "192.168.1.100") ?: "192.168.1.100"
        val portStr = sharedPref.getString("printer_port", "9100") ?: "9100"
        // A stored port that does not parse as an integer, such as "" or "91OO", falls back to
        // 9100 instead of failing.
        val port = portStr.toIntOrNull() ?: 9100
        // The resolved ip and port are passed explicitly, so printOrderViaLan can also be called
        // directly with any target.
        val success = printOrderViaLan(ip, port, order)
        
        withContext(Dispatchers.Main) {
            if (success) {
                // Success here only means the bytes were written and flushed to the socket; it
                // does not confirm that paper came out.
                Toast.makeText(context, "Đang in hóa đơn (LAN: $ip:$port)...", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "Lưu ý: Lỗi in mạng LAN $ip:$port", Toast.LENGTH_SHORT).show()
            }
        }
        
        return success
    }

    // 2. HÀM IN QUA MẠNG LAN (TCP/IP RAW SOCKET)
    suspend fun printOrderViaLan(ipAddress: String, port: Int = 9100, order: Order): Boolean = withContext(Dispatchers.IO) {
        // Building and sending both run inside this try on Dispatchers.IO, so any exception, from
        // a bad host to a refused connection or a write error, becomes a false result after the
        // stack trace is printed.
        try {
            val esc = ESCCommand()
            val data = mutableListOf<Byte>()
            // initPrinter is added first so that every later formatting command and text byte
            // follows it in the stream.
            data.addAll(esc.initPrinter().toList())
            
            // Lấy tên cửa hàng động từ SharedPreferences
            val sharedPref = context.getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)
            // The store name is printed at double size below, and it passes through toPrintBytes
            // like all other text.
            val storeName = sharedPref.getString("store_name", "EZmenu.one") ?: "EZmenu.one"
            
            // Header
            data.addAll(esc.alignCenter().toList())
            data.addAll(esc.setBold(true).toList())
            // Size 2 applies only to the store name line; the size is set back to 1 right after
            // it.
            data.addAll(esc.setTextSize(2).toList())
            data.addAll(toPrintBytes("$storeName\n").toList())
            
            data.addAll(esc.setTextSize(1).toList())
            data.addAll(toPrintBytes("HOÁ ĐƠN BÁN HÀNG\n").toList())
            // Bold is switched off after the heading so the order details print in normal weight.
            data.addAll(esc.setBold(false).toList())
            // Each separator is 32 dashes plus a newline.
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            
            // Order details
            data.addAll(esc.alignLeft().toList())
            data.addAll(toPrintBytes("Mã đơn: ${order.order_code}\n").toList())
            data.addAll(toPrintBytes("Khách hàng: ${order.customer_name}\n").toList())
            data.addAll(toPrintBytes("SĐT: ${order.customer_phone}\n").toList())
            // A null created_at prints a fixed fallback text instead of "null".
            data.addAll(toPrintBytes("Thời gian: ${order.created_at ?: "Vừa xong"}\n").toList())
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            
            // Items
            order.items?.forEach { item ->
                val lineStr = "${item.name} x${item.qty} \n"
                // A null items list prints no item lines at all, and the receipt still prints with
                // its header and total.
                data.addAll(toPrintBytes(lineStr).toList())
                
                // Conversion with toInt drops any fractional part; for example, a single_price of
                // 1500.5 prints as 1500.
                val pricePerItem = item.single_price.toInt()
                // The product is taken before truncation, so qty 2 at 1500.5 gives 3001.0, which
                // prints as 3001, not 2 × 1500 = 3000.
                val totalItem = (item.qty * item.single_price).toInt()
                val linePriceStr = "   Giá: ${pricePerItem}đ | Tổng: ${totalItem}đ\n"
                data.addAll(toPrintBytes(linePriceStr).toList())
            }
            
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            data.addAll(esc.setBold(true).toList())
            // The printed total comes from order.total_price as given; it is not recomputed from
            // the item lines, so the two can differ.
            data.addAll(toPrintBytes("TỔNG CỘNG: ${order.total_price.toInt()}đ\n").toList())
            data.addAll(esc.setBold(false).toList())
            // Three blank lines come before cutPaper so the last text line is not left inside the
            // printer when the cut happens.
            data.addAll(toPrintBytes("\n\n\n").toList())
            data.addAll(esc.cutPaper().toList())
            
            // The Socket constructor connects immediately, and use closes the socket even if write
            // or flush throws.
            Socket(ipAddress, port).use { socket ->
                val outputStream = socket.getOutputStream()
                outputStream.write(data.toByteArray())
                outputStream.flush()
            }
            // True is returned only after write and flush return without an exception.
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // 3. HÀM IN QUA CỔNG USB OTG
    suspend fun printOrderViaUsb(order: Order): Boolean = withContext(Dispatchers.IO) {
        // A device list snapshot is taken once per call; devices attached later are seen only on
        // the next print.
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val deviceList: HashMap<String, UsbDevice> = usbManager.getDeviceList()
        
        // With nothing attached, this returns before any permission request is made.
        if (deviceList.isEmpty()) return@withContext false
        
        var printerDevice: UsbDevice? = null
        for (device in deviceList.values) {
            // A device counts as a printer if either its device class or one of its interface
            // classes is the USB printer class.
            if (device.deviceClass == UsbConstants.USB_CLASS_PRINTER) {
                printerDevice = device
                break
            }
            for (i in 0 until device.interfaceCount) {
                val intf: UsbInterface = device.getInterface(i)
                if (intf.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                    printerDevice = device
                    break
                }
            }
        }
        
        if (printerDevice == null) {
            // If nothing reports the printer class, whichever device the map yields first is used,
            // and its iteration order is not defined.
            printerDevice = deviceList.values.firstOrNull()
        }
        
        if (printerDevice == null) return@withContext false
        
        // Without permission, the system is asked to show its permission prompt and this call
        // returns false at once. A print started before the user grants permission therefore
        // fails, and a later call can succeed.
        if (!usbManager.hasPermission(printerDevice)) {
            // An explicit mutability flag is required for PendingIntent on newer Android versions;
            // FLAG_UPDATE_CURRENT reuses request code 0 for every request.
            val permissionIntent = PendingIntent.getBroadcast(
                context, 0, 
                Intent("com.example.ezmenu.USB_PERMISSION"), 
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            usbManager.requestPermission(printerDevice, permissionIntent)
            return@withContext false
        }
        
        // Declared outside the try so the finally block can close it on every exit path, including
        // the early returns inside the try.
        var connection: UsbDeviceConnection? = null
        try {
            var usbInterface: UsbInterface? = null
            for (i in 0 until printerDevice.interfaceCount) {
                val intf = printerDevice.getInterface(i)
                if (intf.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                    usbInterface = intf
                    break
                }
            }
            // A device with no printer-class interface falls back to interface 0. A device with
            // zero interfaces leaves usbInterface null and returns false.
            if (usbInterface == null && printerDevice.interfaceCount > 0) {
                usbInterface = printerDevice.getInterface(0)
            }
            if (usbInterface == null) return@withContext false
            
            var usbEndpoint: UsbEndpoint? = null
            for (i in 0 until usbInterface.endpointCount) {
                val endpoint = usbInterface.getEndpoint(i)
                // Only a bulk endpoint with host-to-device direction can carry the print data; an
                // interface with only IN or interrupt endpoints yields false.
                if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK && 
                    endpoint.direction == UsbConstants.USB_DIR_OUT) {
                    usbEndpoint = endpoint
                    break
                }
            }
            if (usbEndpoint == null) return@withContext false
            
            // openDevice can return null, for example after the device is detached; the elvis
            // returns false, and finally sees a null connection.
            connection = usbManager.openDevice(printerDevice) ?: return@withContext false
            val forceClaim = true
            // Passing true asks Android to detach any kernel driver bound to the interface before
            // claiming it; the Boolean result of claimInterface is not checked.
            connection.claimInterface(usbInterface, forceClaim)
            
            // Build ESC/POS data
            val esc = ESCCommand()
            // This layout is byte-for-byte the same as printOrderViaLan's, but here it is built
            // only after the device, endpoint and connection are ready.
            val data = mutableListOf<Byte>()
            data.addAll(esc.initPrinter().toList())
            
            // Lấy tên cửa hàng động từ SharedPreferences
            val sharedPref = context.getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)
            val storeName = sharedPref.getString("store_name", "EZmenu.one") ?: "EZmenu.one"
            
            // Header
            data.addAll(esc.alignCenter().toList())
            data.addAll(esc.setBold(true).toList())
            data.addAll(esc.setTextSize(2).toList())
            data.addAll(toPrintBytes("$storeName\n").toList())
            
            data.addAll(esc.setTextSize(1).toList())
            data.addAll(toPrintBytes("HOÁ ĐƠN BÁN HÀNG\n").toList())
            data.addAll(esc.setBold(false).toList())
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            
            // Order details
            data.addAll(esc.alignLeft().toList())
            data.addAll(toPrintBytes("Mã đơn: ${order.order_code}\n").toList())
            data.addAll(toPrintBytes("Khách hàng: ${order.customer_name}\n").toList())
            data.addAll(toPrintBytes("SĐT: ${order.customer_phone}\n").toList())
            data.addAll(toPrintBytes("Thời gian: ${order.created_at ?: "Vừa xong"}\n").toList())
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            
            // Items
            order.items?.forEach { item ->
                val lineStr = "${item.name} x${item.qty} \n"
                data.addAll(toPrintBytes(lineStr).toList())
                
                // The same truncation rule as the LAN path applies: unit price and line total are
                // each converted with toInt on their own.
                val pricePerItem = item.single_price.toInt()
                val totalItem = (item.qty * item.single_price).toInt()
                val linePriceStr = "   Giá: ${pricePerItem}đ | Tổng: ${totalItem}đ\n"
                data.addAll(toPrintBytes(linePriceStr).toList())
            }
            
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            data.addAll(esc.setBold(true).toList())
            // As on the LAN path, this total is order.total_price and is not summed from the
            // items.
            data.addAll(toPrintBytes("TỔNG CỘNG: ${order.total_price.toInt()}đ\n").toList())
            data.addAll(esc.setBold(false).toList())
            data.addAll(toPrintBytes("\n\n\n").toList())
            data.addAll(esc.cutPaper().toList())
            
            // Each Byte in the list is boxed; toByteArray turns the list into the single array
            // that bulkTransfer needs.
            val writeData = data.toByteArray()
            val timeout = 5000
            // The whole receipt is sent in one bulkTransfer call with a 5000 ms timeout. The call
            // returns the number of bytes sent, or a negative value on failure or timeout.
            val result = connection.bulkTransfer(usbEndpoint, writeData, writeData.size, timeout)
            // Any non-negative result, including 0, counts as success, and this Boolean is the
            // value of the try expression.
            result >= 0
            
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            try {
                // Errors from close are ignored so they cannot replace the result already computed
                // in try or catch.
                connection?.close()
            } catch (e: Exception) { }
        }
    }

    // 4. HÀM IN BIÊN LAI CHỐT CA
    suspend fun printShiftReport(time: String, staff: String, count: Int, cash: Int, bank: Int, total: Int): Boolean {
        // Transport selection follows the same rules as printOrder: only an exact "USB" picks USB,
        // and everything else uses LAN with the same ip and port fallbacks.
        val sharedPref = context.getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)
        val printerType = sharedPref.getString("printer_type", "LAN") ?: "LAN"
        
        if (printerType == "USB") {
            val success = printShiftReportViaUsb(time, staff, count, cash, bank, total)
            
            withContext(Dispatchers.Main) {
                if (success) {
                    Toast.makeText(context, "Đang in biên lai chốt ca (USB)...", Toast.LENGTH_SHORT).show()
                } else {
                    // On failure the Toast is handed to showPrintShiftReportUsbToast, and success
                    // is always false at this point.
                    showPrintShiftReportUsbToast(this@PrinterService, success)
                }
            }
            return success
        }
        
        val ip = sharedPref.getString("printer_ip", "192.168.1.100") ?: "192.168.1.100"
        val portStr = sharedPref.getString("printer_port", "9100") ?: "9100"
        val port = portStr.toIntOrNull() ?: 9100
        // The time, staff and amounts are forwarded unchanged; nothing here formats or checks
        // them.
        val success = printShiftReportViaLan(ip, port, time, staff, count, cash, bank, total)
        
        withContext(Dispatchers.Main) {
            if (success) {
                // The success message shows only the ip, while the failure path also passes the
                // port.
                Toast.makeText(context, "Đang in biên lai chốt ca (LAN: $ip)...", Toast.LENGTH_SHORT).show()
            } else {
                // The failure path hands the ip and port to showPrintShiftReportLanToast along
                // with success, which is false here.
                showPrintShiftReportLanToast(this@PrinterService, success, ip, port)
            }
        }
        
        return success
    }

    // 5. HÀM IN BIÊN LAI QUA MẠNG LAN (RAW TCP SOCKET)
    suspend fun printShiftReportViaLan(ipAddress: String, port: Int = 9100, time: String, staff: String, count: Int, cash: Int, bank: Int, total: Int): Boolean = withContext(Dispatchers.IO) {
        // This has the same error contract as printOrderViaLan: any exception while building or
        // sending gives false.
        try {
            val esc = ESCCommand()
            val data = mutableListOf<Byte>()
            
            // Lấy tên cửa hàng động từ SharedPreferences
            val sharedPref = context.getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)
            val storeName = sharedPref.getString("store_name", "EZmenu.one") ?: "EZmenu.one"
            
            // Here the store name is read before initPrinter is added. This does not change the
            // output, because only the order of bytes in data matters.
            data.addAll(esc.initPrinter().toList())
            
            // Header
            data.addAll(esc.alignCenter().toList())
            data.addAll(esc.setBold(true).toList())
            data.addAll(esc.setTextSize(2).toList())
            data.addAll(toPrintBytes("$storeName\n").toList())
            
            data.addAll(esc.setTextSize(1).toList())
            data.addAll(toPrintBytes("BIÊN LAI CHỐT CA DOANH THU\n").toList())
            data.addAll(esc.setBold(false).toList())
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            
            // Shift report info
            data.addAll(esc.alignLeft().toList())
            data.addAll(toPrintBytes("Thời gian: $time\n").toList())
            data.addAll(toPrintBytes("Nhân viên: $staff\n").toList())
            // count is printed as given, so it must be computed by the caller.
            data.addAll(toPrintBytes("Tổng hoá đơn: $count\n").toList())
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            
            // Amounts are Ints printed without digit grouping; for example, cash 150000 prints as
            // "150000" followed by the currency letter.
            data.addAll(toPrintBytes("Doanh thu Tiền mặt: ${cash}đ\n").toList())
            data.addAll(toPrintBytes("Doanh thu Chuyển khoản: ${bank}đ\n").toList())
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            data.addAll(esc.setBold(true).toList())
            // total is printed as passed and is not checked against cash + bank. For example, cash
            // 150000 and bank 50000 print a total of 200000 only if the caller passes 200000.
            data.addAll(toPrintBytes("TỔNG DOANH THU: ${total}đ\n").toList())
            data.addAll(esc.setBold(false).toList())
            data.addAll(toPrintBytes("\n\n\n").toList())
            data.addAll(esc.cutPaper().toList())
            
            // The socket is opened only after the full byte list is built, so a failure while
            // building never opens a connection.
            Socket(ipAddress, port).use { socket ->
                val outputStream = socket.getOutputStream()
                outputStream.write(data.toByteArray())
                outputStream.flush()
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // 6. HÀM IN BIÊN LAI QUA CỔNG USB OTG
    suspend fun printShiftReportViaUsb(time: String, staff: String, count: Int, cash: Int, bank: Int, total: Int): Boolean = withContext(Dispatchers.IO) {
        // Device discovery, permission handling, interface and endpoint choice, and cleanup all
        // follow printOrderViaUsb exactly.
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val deviceList: HashMap<String, UsbDevice> = usbManager.getDeviceList()
        
        if (deviceList.isEmpty()) return@withContext false
        
        var printerDevice: UsbDevice? = null
        for (device in deviceList.values) {
            if (device.deviceClass == UsbConstants.USB_CLASS_PRINTER) {
                printerDevice = device
                break
            }
            for (i in 0 until device.interfaceCount) {
                val intf: UsbInterface = device.getInterface(i)
                if (intf.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                    printerDevice = device
                    break
                }
            }
        }
        
        if (printerDevice == null) {
            printerDevice = deviceList.values.firstOrNull()
        }
        
        if (printerDevice == null) return@withContext false
        
        if (!usbManager.hasPermission(printerDevice)) {
            val permissionIntent = PendingIntent.getBroadcast(
                context, 0, 
                Intent("com.example.ezmenu.USB_PERMISSION"), 
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            usbManager.requestPermission(printerDevice, permissionIntent)
            return@withContext false
        }
        
        var connection: UsbDeviceConnection? = null
        try {
            var usbInterface: UsbInterface? = null
            for (i in 0 until printerDevice.interfaceCount) {
                val intf = printerDevice.getInterface(i)
                if (intf.interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                    usbInterface = intf
                    break
                }
            }
            if (usbInterface == null && printerDevice.interfaceCount > 0) {
                usbInterface = printerDevice.getInterface(0)
            }
            if (usbInterface == null) return@withContext false
            
            var usbEndpoint: UsbEndpoint? = null
            for (i in 0 until usbInterface.endpointCount) {
                val endpoint = usbInterface.getEndpoint(i)
                if (endpoint.type == UsbConstants.USB_ENDPOINT_XFER_BULK && 
                    endpoint.direction == UsbConstants.USB_DIR_OUT) {
                    usbEndpoint = endpoint
                    break
                }
            }
            if (usbEndpoint == null) return@withContext false
            
            // A null connection returns false through the elvis, and finally then has nothing to
            // close.
            connection = usbManager.openDevice(printerDevice) ?: return@withContext false
            val forceClaim = true
            // The claimInterface result is not checked here either, so a failed claim shows up
            // only as a failed bulkTransfer.
            connection.claimInterface(usbInterface, forceClaim)
            
            val esc = ESCCommand()
            val data = mutableListOf<Byte>()
            
            // Lấy tên cửa hàng động từ SharedPreferences
            val sharedPref = context.getSharedPreferences("ezmenu_prefs", Context.MODE_PRIVATE)
            val storeName = sharedPref.getString("store_name", "EZmenu.one") ?: "EZmenu.one"
            
            data.addAll(esc.initPrinter().toList())
            
            // Header
            data.addAll(esc.alignCenter().toList())
            data.addAll(esc.setBold(true).toList())
            data.addAll(esc.setTextSize(2).toList())
            data.addAll(toPrintBytes("$storeName\n").toList())
            
            data.addAll(esc.setTextSize(1).toList())
            data.addAll(toPrintBytes("BIÊN LAI CHỐT CA DOANH THU\n").toList())
            data.addAll(esc.setBold(false).toList())
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            
            // Shift report info
            data.addAll(esc.alignLeft().toList())
            data.addAll(toPrintBytes("Thời gian: $time\n").toList())
            data.addAll(toPrintBytes("Nhân viên: $staff\n").toList())
            data.addAll(toPrintBytes("Tổng hoá đơn: $count\n").toList())
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            
            data.addAll(toPrintBytes("Doanh thu Tiền mặt: ${cash}đ\n").toList())
            data.addAll(toPrintBytes("Doanh thu Chuyển khoản: ${bank}đ\n").toList())
            data.addAll(toPrintBytes("--------------------------------\n").toList())
            data.addAll(esc.setBold(true).toList())
            data.addAll(toPrintBytes("TỔNG DOANH THU: ${total}đ\n").toList())
            data.addAll(esc.setBold(false).toList())
            data.addAll(toPrintBytes("\n\n\n").toList())
            data.addAll(esc.cutPaper().toList())
            
            // The shift report is sent as one bulk transfer, with the same 5000 ms timeout and the
            // same rule that non-negative means success.
            val writeData = data.toByteArray()
            val timeout = 5000
            val result = connection.bulkTransfer(usbEndpoint, writeData, writeData.size, timeout)
            result >= 0
            
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            try {
                connection?.close()
            } catch (e: Exception) { }
        }
    }

    // Bỏ dấu tiếng Việt
    private fun removeVietnameseAccents(str: String): String {
        // Maps each precomposed lowercase and uppercase accented letter to its plain ASCII base
        // letter. Characters missing from the map, including letters written with separate
        // combining marks, are kept as they are.
        val map = mapOf(
            'à' to 'a', 'á' to 'a', 'ả' to 'a', 'ã' to 'a', 'ạ' to 'a', 'ă' to 'a', 'ằ' to 'a', 'ắ' to 'a', 'ẳ' to 'a', 'ẵ' to 'a', 'ặ' to 'a', 'â' to 'a', 'ầ' to 'a', 'ấ' to 'a', 'ẩ' to 'a', 'ẫ' to 'a', 'ậ' to 'a',
            'è' to 'e', 'é' to 'e', 'ẻ' to 'e', 'ẽ' to 'e', 'ẹ' to 'e', 'ê' to 'e', 'ề' to 'e', 'ế' to 'e', 'ể' to 'e', 'ễ' to 'e', 'ệ' to 'e',
            'ì' to 'i', 'í' to 'i', 'ỉ' to 'i', 'ĩ' to 'i', 'ị' to 'i',
            'ò' to 'o', 'ó' to 'o', 'ỏ' to 'o', 'õ' to 'o', 'ọ' to 'o', 'ô' to 'o', 'ồ' to 'o', 'ố' to 'o', 'ổ' to 'o', 'ỗ' to 'o', 'ộ' to 'o', 'ơ' to 'o', 'ờ' to 'o', 'ớ' to 'o', 'ở' to 'o', 'ỡ' to 'o', 'ợ' to 'o',
            'ù' to 'u', 'ú' to 'u', 'ủ' to 'u', 'ũ' to 'u', 'ụ' to 'u', 'ư' to 'u', 'ừ' to 'u', 'ứ' to 'u', 'ử' to 'u', 'ữ' to 'u', 'ự' to 'u',
            'ỳ' to 'y', 'ý' to 'y', 'ỷ' to 'y', 'ỹ' to 'y', 'ỵ' to 'y',
            'đ' to 'd',
            'À' to 'A', 'Á' to 'A', 'Ả' to 'A', 'Ã' to 'A', 'Ạ' to 'A', 'Ă' to 'A', 'Ằ' to 'A', 'Ắ' to 'A', 'Ẳ' to 'A', 'Ẵ' to 'A', 'Ặ' to 'A', 'Â' to 'A', 'Ầ' to 'A', 'Ấ' to 'A', 'Ẩ' to 'A', 'Ẫ' to 'A', 'Ậ' to 'A',
            'È' to 'E', 'É' to 'E', 'Ẻ' to 'E', 'Ẽ' to 'E', 'Ẹ' to 'E', 'Ê' to 'E', 'Ề' to 'E', 'Ế' to 'E', 'Ể' to 'E', 'Ễ' to 'E', 'Ệ' to 'E',
            'Ì' to 'I', 'Í' to 'I', 'Ỉ' to 'I', 'Ĩ' to 'I', 'Ị' to 'I',
            'Ò' to 'O', 'Ó' to 'O', 'Ỏ' to 'O', 'Õ' to 'O', 'Ọ' to 'O', 'Ô' to 'O', 'Ồ' to 'O', 'Ố' to 'O', 'Ổ' to 'O', 'Ỗ' to 'O', 'Ộ' to 'O', 'Ơ' to 'O', 'Ờ' to 'O', 'Ớ' to 'O', 'Ở' to 'O', 'Ỡ' to 'O', 'Ợ' to 'O',
            'Ù' to 'U', 'Ú' to 'U', 'Ủ' to 'U', 'Ũ' to 'U', 'Ụ' to 'U', 'Ư' to 'U', 'Ừ' to 'U', 'Ứ' to 'U', 'Ử' to 'U', 'Ữ' to 'U', 'Ự' to 'U',
            'Ỳ' to 'Y', 'Ý' to 'Y', 'Ỷ' to 'Y', 'Ỹ' to 'Y', 'Ỵ' to 'Y',
            'Đ' to 'D'
        )
        // Works one character at a time, so the output has the same length as the input; for
        // example, "Đức" becomes "Duc".
        return str.map { map[it] ?: it }.joinToString("")
    }

    /**
     * Turns text into exactly one byte per UTF-16 char. Uppercase accented letters lose their
     * accents, lowercase accented letters take their byte from tcvn3Map, ASCII passes through, and
     * everything else becomes a space.
     */
    internal fun toPrintBytes(text: String): ByteArray {
        // The maps are rebuilt on every call, and toPrintBytes is called once per printed line.
        val tcvn3Map = mapOf(
            'à' to 0xB5.toByte(), 'á' to 0xB8.toByte(), 'ả' to 0xB6.toByte(), 'ã' to 0xB7.toByte(), 'ạ' to 0xB9.toByte(),
            'ă' to 0xA8.toByte(), 'ằ' to 0xBB.toByte(), 'ắ' to 0xBE.toByte(), 'ẳ' to 0xBC.toByte(), 'ẵ' to 0xBD.toByte(), 'ặ' to 0xC6.toByte(),
            'â' to 0xA9.toByte(), 'ầ' to 0xC7.toByte(), 'ấ' to 0xCA.toByte(), 'ẩ' to 0xC8.toByte(), 'ẫ' to 0xC9.toByte(), 'ậ' to 0xCB.toByte(),
            'è' to 0xCC.toByte(), 'é' to 0xD0.toByte(), 'ẻ' to 0xCE.toByte(), 'ẽ' to 0xCF.toByte(), 'ẹ' to 0xD1.toByte(),
            'ê' to 0xAA.toByte(), 'ề' to 0xD2.toByte(), 'ế' to 0xD5.toByte(), 'ể' to 0xD3.toByte(), 'ễ' to 0xD4.toByte(), 'ệ' to 0xD6.toByte(),
            'ì' to 0xD7.toByte(), 'í' to 0xDD.toByte(), 'ỉ' to 0xD8.toByte(), 'ĩ' to 0xDC.toByte(), 'ị' to 0xDE.toByte(),
            'ò' to 0xDF.toByte(), 'ó' to 0xE3.toByte(), 'ỏ' to 0xE1.toByte(), 'õ' to 0xE2.toByte(), 'ọ' to 0xE4.toByte(),
            'ô' to 0xAB.toByte(), 'ồ' to 0xE5.toByte(), 'ố' to 0xE8.toByte(), 'ổ' to 0xE6.toByte(), 'ỗ' to 0xE7.toByte(), 'ộ' to 0xE9.toByte(),
            'ơ' to 0xAC.toByte(), 'ờ' to 0xEA.toByte(), 'ớ' to 0xED.toByte(), 'ở' to 0xEB.toByte(), 'ỡ' to 0xEC.toByte(), 'ợ' to 0xEE.toByte(),
            'ù' to 0xEF.toByte(), 'ú' to 0xF3.toByte(), 'ủ' to 0xF1.toByte(), 'ũ' to 0xF2.toByte(), 'ụ' to 0xF4.toByte(),
            'ư' to 0xAD.toByte(), 'ừ' to 0xF5.toByte(), 'ứ' to 0xF8.toByte(), 'ử' to 0xF6.toByte(), 'ữ' to 0xF7.toByte(), 'ự' to 0xF9.toByte(),
            'ỳ' to 0xFA.toByte(), 'ý' to 0xFD.toByte(), 'ỷ' to 0xFB.toByte(), 'ỹ' to 0xFC.toByte(), 'ỵ' to 0xFE.toByte(),
            'đ' to 0xAE.toByte()
        )
        
        // Uppercase accented letters are written as plain ASCII capitals; for example, "Đơn"
        // becomes 'D', then the tcvn3Map byte for 'ơ', then 'n'.
        val uppercaseMap = mapOf(
            'À' to 'A', 'Á' to 'A', 'Ả' to 'A', 'Ã' to 'A', 'Ạ' to 'A', 'Ă' to 'A', 'Ằ' to 'A', 'Ắ' to 'A', 'Ẳ' to 'A', 'Ẵ' to 'A', 'Ặ' to 'A', 'Â' to 'A', 'Ầ' to 'A', 'Ấ' to 'A', 'Ẩ' to 'A', 'Ẫ' to 'A', 'Ậ' to 'A',
            'È' to 'E', 'É' to 'E', 'Ẻ' to 'E', 'Ẽ' to 'E', 'Ẹ' to 'E', 'Ê' to 'E', 'Ề' to 'E', 'Ế' to 'E', 'Ể' to 'E', 'Ễ' to 'E', 'Ệ' to 'E',
            'Ì' to 'I', 'Í' to 'I', 'Ỉ' to 'I', 'Ĩ' to 'I', 'Ị' to 'I',
            'Ò' to 'O', 'Ó' to 'O', 'Ỏ' to 'O', 'Õ' to 'O', 'Ọ' to 'O', 'Ô' to 'O', 'Ồ' to 'O', 'Ố' to 'O', 'Ổ' to 'O', 'Ỗ' to 'O', 'Ộ' to 'O', 'Ơ' to 'O', 'Ờ' to 'O', 'Ớ' to 'O', 'Ở' to 'O', 'Ỡ' to 'O', 'Ợ' to 'O',
            'Ù' to 'U', 'Ú' to 'U', 'Ủ' to 'U', 'Ũ' to 'U', 'Ụ' to 'U', 'Ư' to 'U', 'Ừ' to 'U', 'Ứ' to 'U', 'Ử' to 'U', 'Ữ' to 'U', 'Ự' to 'U',
            'Ỳ' to 'Y', 'Ý' to 'Y', 'Ỷ' to 'Y', 'Ỹ' to 'Y', 'Ỵ' to 'Y',
            'Đ' to 'D'
        )

        val outputStream = ByteArrayOutputStream()
        for (char in text) {
            // The uppercase check runs first, and the two maps share no keys, so the order only
            // saves a lookup.
            val upper = uppercaseMap[char]
            if (upper != null) {
                outputStream.write(upper.code)
                continue
            }
            // Only precomposed lowercase letters are in tcvn3Map; an 'a' followed by a separate
            // combining accent gives 'a' and then a space.
            val tcvnByte = tcvn3Map[char]
            if (tcvnByte != null) {
                outputStream.write(tcvnByte.toInt())
            } else {
                // Char.code is a UTF-16 unit, so a character outside the BMP, such as an emoji,
                // becomes two spaces.
                val code = char.code
                // Newlines and the dash separators fall in this range and are written as they are.
                if (code in 0..127) {
                    outputStream.write(code)
                } else {
                    outputStream.write(32) // Space safe character
                }
            }
        }
        // The result length always equals text.length, so column widths in the receipt lines match
        // their character counts.
        return outputStream.toByteArray()
    }
}
