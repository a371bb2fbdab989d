/*
 * Reads a text export of a USB monitoring log and groups its lines by the event id in front of the
 * first tab. For each event it records the direction, the declared payload length and the hex text
 * of the last dump line as an EventInfo. main reads the file named by the first argument, or a
 * built-in path, as UTF-16LE and prints one line per event. formatEventInfo turns the hex text
 * back into bytes. When there are exactly four bytes, it shows them as a USB-MIDI packet: a code
 * byte, a MIDI status and two data bytes.
 */
package com.peltadex.timecode.rane12.debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import com.dravivik.util.midi.MidiConst;

public class DeviceMonitoringStudioLogAnalyzer
{
	/**
	 * A direction marker counts only on a line that also contains KEYWORD_DIRECTION.
	 */
	private static final String KEYWORD_PRINT_INSTR = "$print instruction"; 
	private static final String KEYWORD_DIRECTION = "Direction"; 
	/**
	 * The quotes are part of the match, so only a quoted Up or Down value sets a direction.
	 */
	private static final String KEYWORD_UP = "\"Up\"";
	private static final String KEYWORD_DOWN = "\"Down\"";
	/**
	 * Once any line of an event contains this text, later "Payload" lines of the same event may
	 * set the length.
	 */
	private static final String KEYWORD_USB_PAYLOAD = "UsbPayload";
	private static final String KEYWORD_PAYLOAD = "Payload";
	private static final String KEYWORD_UNSIGNED_CHAR = "unsigned char[";
	/**
	 * Dump lines start with this offset field. They are handled before the event-id check, so they
	 * never start an event and belong to the pending one.
	 */
	private static final String PAYLOAD_HEX_PREFIX = "00000000 "; 
	
	/**
	 * Holds one finished event. A length of -1 means no length was parsed, and both direction
	 * flags start false.
	 */
	protected static class EventInfo
	{
		private String eventId = null;
		private String payloadHexString = null; 
		private int    payloadLength = -1;
		private boolean directionUp = false;
		private boolean directionDown = false;

		public EventInfo()
		{
			// noop
		}
		
		public String getEventId()
		{
			return eventId;
		}
		
		public void setEventId(String eventId)
		{
			this.eventId = eventId;
		}
		
		public String getPayloadHexString()
		{
			return payloadHexString;
		}
		
		public void setPayloadHexString(String payloadHexString)
		{
			this.payloadHexString = payloadHexString;
		}
		
		public int getPayloadLength()
		{
			return payloadLength;
		}
		
		public void setPayloadLength(int payloadLength)
		{
			this.payloadLength = payloadLength;
		}
		
		public boolean isDirectionUp()
		{
			return directionUp;
		}
		
		public void setDirectionUp(boolean directionUp)
		{
			this.directionUp = directionUp;
		}

		public boolean isDirectionDown()
		{
			return directionDown;
		}
		
		public void setDirectionDown(boolean directionDown)
		{
			this.directionDown = directionDown;
		}
	}
	
	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Any exception, including a missing file, is printed to standard output instead of being
		// thrown.
		try
		{
			String path = "C:\\Users\\someuser\\Desktop\\Rane12_Files\\DMS Export Files\\twelve_test_20200209\\twelve009_serato_set_remove_cue_points_ch2.txt";
			// A first argument replaces the built-in path.
			if (args.length > 0)
				path = args[0];
			
			Charset charset = Charset.forName("UTF-16LE");
			
			EventInfo[] infos = null;
			DeviceMonitoringStudioLogAnalyzer analyzer = new DeviceMonitoringStudioLogAnalyzer();

			System.out.println("Analyzing file: " + path);
			File file = new File(path);		
			FileInputStream in = new FileInputStream(file);
			// The stream is closed in the finally block even when parsing throws.
			try
			{
				infos = analyzer.analyzeLogFile(in, charset);
			}
			finally
			{
				in.close();
			}
			
			// --- simply log event infos
			System.out.println("EventInfo(s): " + infos.length);
			for (int i = 0; i < infos.length; i++)
				System.out.println("  " + analyzer.formatEventInfo(infos[i]));
			
			System.out.println("Done.");
			
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
		}
	}
	
	public DeviceMonitoringStudioLogAnalyzer()
	{
		super();
	}
	
	/**
	 * Lines are grouped by the event id that comes before the first tab. An event is recorded
	 * when a line with a different id follows or the file ends, so every field is reset for each new id.
	 */
	public EventInfo[] analyzeLogFile(InputStream in, Charset charset) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));

		String eventId = null;
		String payloadHexString = null;
		int	   payloadLength = -1;
		boolean usbPayload = false;
		boolean directionUp = false;
		boolean directionDown = false;
		List eventList = new LinkedList();
		
		while(true)
		{
			String s = reader.readLine();
			// --- the end of the file completes the last event
			boolean eof = (s == null);
			// At end of input the line is treated as empty, so the shared code below can flush the
			// last event before the loop breaks.
			if (eof)
				s = "";

			s = s.trim();

			// --- at first check for payload hex-string
			if (s.startsWith(PAYLOAD_HEX_PREFIX))
			{
				String sPayload = s.substring(PAYLOAD_HEX_PREFIX.length()).trim();
				// The hex part ends at the first double space. With no double space, or one at
				// index 0, the previous hex string stays; a later dump line in the same event
				// replaces an earlier one.
				int pos = sPayload.indexOf("  ");
				if (pos > 0)
					payloadHexString = sPayload.substring(0, pos).trim();
				continue;
			}
			
			// --- skip lines that do not start with an event-id [#?]
			int x = s.indexOf('\t');
			// A line without a tab carries no event id and is skipped, unless the input has ended.
			if (x < 0 && !eof)
				continue;
			
			String newEventId = eof ? null : s.substring(0, x).trim(); 
			// --- look if an event was completed
			if (eof || !newEventId.equals(eventId))
			{
				// --- event completed?
				if (eventId != null)
				{
					// --- build an event info object and add to list
					EventInfo info = new EventInfo();
					info.setEventId(eventId);
					info.setDirectionUp(directionUp);
					info.setDirectionDown(directionDown);
					info.setPayloadLength(payloadLength);
					info.setPayloadHexString(payloadHexString);
					eventList.add(info);
					
					// --- debug ...
					if (usbPayload && directionDown && payloadLength >= 0)
					{
						String infoString = formatEventInfo(info);
						System.out.println("DEBUG: " + infoString);
					}
				}
				
				// --- reset ...
				eventId = newEventId;
				payloadHexString = null;
				payloadLength = -1;
				usbPayload = false;
				directionUp = false;
				directionDown = false;
				
				// --- fall thru
			}
			if (eof)
				break;

			// --- parse line for other interesting information ....
			if (s.indexOf(KEYWORD_PRINT_INSTR) >= 0 &&
				s.indexOf(KEYWORD_DIRECTION) >= 0)
			{
				// Up is checked first. A line that matches is consumed here and is not searched
				// for payload text.
				if (s.indexOf(KEYWORD_UP) >= 0)
				{
					directionUp = true;
					continue;
				}
				else if (s.indexOf(KEYWORD_DOWN) >= 0)
				{
					directionDown = true;
					continue;
				}
			}
			
			if (s.indexOf(KEYWORD_USB_PAYLOAD) >= 0)
				usbPayload = true;
			
			// "UsbPayload" itself contains "Payload", so the line that sets the flag is also
			// searched for a length; "unsigned char[4]" gives 4. A non-numeric length leaves the
			// previous value in place.
			if (usbPayload &&
				s.indexOf(KEYWORD_PAYLOAD) >= 0)
			{
				int pos =s.indexOf(KEYWORD_UNSIGNED_CHAR);
				if (pos >= 0)
				{
					String sLen = s.substring(pos + KEYWORD_UNSIGNED_CHAR.length());
					pos = sLen.indexOf(']');
					if (pos > 0)
					{
						sLen = sLen.substring(0, pos).trim();
						try
						{
							payloadLength = Integer.parseInt(sLen);
						}
						catch(NumberFormatException e)
						{
							// noop
						}
					}
				}
			}
		}
		
		// Events are returned in file order.
		return (EventInfo[])eventList.toArray(new EventInfo[eventList.size()]);
	}
	
	/**
	 * Splits the string on spaces and reads each token as hexadecimal, so "0B B0 06 41" gives four
	 * bytes. Parsing stops at the first token that is not hexadecimal and keeps the bytes read so
	 * far. A null string, or one with no bytes, gives null.
	 */
	public byte[] parseHexString(String str) throws IOException
	{
		if (str == null)
			return null;
		
		byte[] buf = new byte[4]; // initial length, but increased if needed a few lines below ...
		int num = 0;
		
		StringTokenizer tok = new StringTokenizer(str, " ", false);
		while(tok.hasMoreTokens())
		{
			String s = tok.nextToken();
			if (s == null)
				continue;
			
			s = s.trim();
			if (s.length() <= 0)
				continue;
			
			try
			{
				Integer value = Integer.decode("0x" + s);
				if (value != null)
				{
					// The buffer starts at 4 bytes and doubles when full, so a fifth byte grows it
					// to 8. The result is trimmed to the exact count afterwards.
					if (num >= buf.length)
					{
						// --- increase the size of the array by a factor of 2 ...
						byte[] arr = new byte[num * 2];
						System.arraycopy(buf, 0, arr, 0, num);
						buf = arr;
					}
					
					// The cast keeps only the low 8 bits, so "1FF" is stored as 0xFF.
					buf[num++] = (byte)value.intValue();
				}
			}
			catch(NumberFormatException e)
			{
				break;
			}
		}
		
		if (num < 1)
			return null;
		
		// --- adjust the buffer
		{
			byte[] arr = new byte[num];
			System.arraycopy(buf, 0, arr, 0, num);
			buf = arr;
		}
		
		return buf;
	}
	
	/**
	 * Joins unsigned decimals with ", ": bytes 0x0B and 0xB0 give "11, 176". A null array gives
	 * null and an empty array gives "".
	 */
	public String byteString(byte[] arr)
	{
		if (arr == null)
			return null;

		int num = arr.length;
		if (num < 1)
			return "";

		StringBuffer sb = new StringBuffer();

		for(int i=0; i<num; i++)
		{
			if (i > 0)
				sb.append(", ");

			int x = arr[i];
			x &= 0xFF;
			sb.append(Integer.toString(x));
		}
		
		return sb.toString(); 
	}
	
	/**
	 * Down wins over Up when both are set. Bytes are masked to 0..255 before formatting, and a
	 * null or unparsable hex string yields "bytes=[null]".
	 */
	public String formatEventInfo(EventInfo info) throws IOException
	{
		String  eventId = info.getEventId();
		int     payloadLength = info.getPayloadLength();
		String  payloadHexString = info.getPayloadHexString(); 
		boolean dirDown = info.isDirectionDown();
		boolean dirUp = info.isDirectionUp();
		
		StringBuffer sb = new StringBuffer();	
		sb.append("Event: #" + eventId + ", dir="); 

		if (dirDown)
			sb.append("<DOWN>");
		else if (dirUp)
			sb.append("<UP>");
		else
			sb.append("<?DIR?>");

		sb.append(", payload=" + payloadLength);
		sb.append(", hex=[" + payloadHexString + "]");
		
		byte[] bytes = parseHexString(payloadHexString);
		if (bytes != null && bytes.length == 4)
		{
			sb.append(", midi=[");
			int usbMidiCode = bytes[0];
			usbMidiCode &= 0xFF;
			int status = bytes[1];
			status &= 0xFF;
			int data1 = bytes[2];
			data1 &= 0xFF;
			int data2 = bytes[3];
			data2 &= 0xFF;
			
			sb.append(formatUsbMidiCode(usbMidiCode));
			sb.append(", " + formatMidiStatus(status));
			sb.append(", " + data1);
			sb.append(", " + data2);		
			sb.append("]");
		}
		
		String byteString = byteString(bytes);
		sb.append(", bytes=[" + byteString + "]");
		
		return sb.toString(); 
	}
	
	/**
	 * Only codes 0x09 and 0x0B get a name; any other code prints as a decimal number.
	 */
	protected String formatUsbMidiCode(int usbMidiCode)
	{
		switch(usbMidiCode)
		{
		case 0x09: return "NOTE_ON";
		case 0x0B: return "CONTROL";
		default:
			return "" + usbMidiCode;	
		}
	}
	
	
	/**
	 * Channel commands are matched on the high nibble, with the low nibble printed as the channel.
	 * Only when none matches is the whole byte compared with the two system constants; anything
	 * else prints as "status=" followed by its decimal value.
	 */
	protected String formatMidiStatus(int status)
	{
		int channel = status & 0x0F;
		int command = status & 0xF0;

		switch(command)
		{
		case MidiConst.NOTE_OFF			: return "NOTE_OFF ch=" + channel;
		case MidiConst.NOTE_ON			: return "NOTE_ON ch=" + channel;
		case MidiConst.POLY_PRESSURE	: return "POLY_PRES ch=" + channel;	
		case MidiConst.CONTROL_CHANGE	: return "CONTROL ch=" + channel;
		case MidiConst.PROGRAM_CHANGE	: return "PROGRAM ch=" + channel;
		case MidiConst.CHANNEL_PRESSURE: return "CHANNEL_PRES ch=" + channel;
		case MidiConst.PITCH_BEND		: return "PITCH_BEND ch=" + channel;
		}
		
		switch(status)
		{
		case MidiConst.SYSTEM_RESET		: return "SYSTEM_RESET";
		case MidiConst.ACTIVE_SENSING	: return "ACTIVE_SENSING";
		}
		
		return "status=" + status;
	}
}
