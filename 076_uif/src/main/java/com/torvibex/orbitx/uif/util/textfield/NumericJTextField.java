package com.torvibex.orbitx.uif.util.textfield;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JTextField;

/**
 * Text field holding one number whose allowed range depends on the type code. Text that cannot be
 * read falls back to the last value set.
 */
public class NumericJTextField extends JTextField {

	private int type;
	private DecimalFormat format;

	/**
	 * Type codes are plain identifiers, not byte sizes: INT4 is 3 and INT8 is 4.
	 */
	public static final int INT1 = 1;
	public static final int INT2 = 2;
	public static final int INT4 = 3;
	public static final int INT8 = 4;
	public static final int FLOAT4 = 5;
	public static final int FLOAT8 = 6;

	private double lastValue;

	/**
	 *
	 * Constructor as defined to handle the {@link DecimalFormat} of the
	 * textfield
	 * 
	 * the value the type of the number the size of the textfield
	 */
	public NumericJTextField(double value, int type, int size) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// A fixed '.' separator keeps the formatted text readable by Double.parseDouble in any
		// locale.
		symbols.setDecimalSeparator('.');
		// Must be set before the setValue call below, which checks the range and picks integer
		// formatting from it.
		this.type = type;
		format = new DecimalFormat("#.#", symbols);
		// The "#.#" pattern alone keeps a single fraction digit. Raising the limit shows the full
		// value.
		format.setMaximumFractionDigits(999);
		setHorizontalAlignment(RIGHT);
		setColumns(size);
		setValue(value);
	}

	/**
	 *
	 * Sets the maximun fraction digits taken into account for the numeric
	 * Jtextfield
	 * 
	 * the number of maximum digits
	 */
	public void setMaximumFractionDigits(int digits) {
		format.setMaximumFractionDigits(digits);
	}

	
	/**
	 * Throws NumberFormatException when the number lies outside the range of the type. An unknown
	 * type code accepts any value.
	 */
	public static void checkScope(int type, double number) throws NumberFormatException{
	//int(1) one octet integer -128 to 127
        //int(2) two octets integer -32768 to 32767
        //int(4) four octets integer -2147483648 to 2147483647
        //int(8) eight octets integer -9223372036854775808 to 9223372036854775807
        //float(4) four octets floating point, max 3.402823e+038
        //float(8) eight octets floating point, max 1.797693e+308

        switch(type){
            case INT1: // - 128 à 127
                if(number<-128 || number >127){
                	throw new NumberFormatException("Out of range : "+number);
                }
                break;
            case INT2: // -32768 à 32767
                if(number<-32768 || number >32767){
                	throw new NumberFormatException("Out of range : "+number);
                }
                break;
            case INT4:	//	-2147483648 à 2147483647
                if(number<-2147483648 || number >2147483647){
                	throw new NumberFormatException("Out of range : "+number);
                }
                break;
            case INT8:
                if(number<-9223372036854775808L || number >9223372036854775807L){
                	throw new NumberFormatException("Out of range : "+number);
                }
                break;
            case FLOAT4:
                if(number<-Float.MAX_VALUE || number >Float.MAX_VALUE){
                	throw new NumberFormatException("Out of range : "+number);
                }
                break;
            case FLOAT8:
                if(number<-Double.MAX_VALUE || number >Double.MAX_VALUE){
                	throw new NumberFormatException("Out of range : "+number);
                }
                break;
            default:
                break;
        }
	}
	
	
	public Number getNumber(){
		try{
			String text = getText();
			if (text!=null){
				// A comma is read as the decimal point, so "3,5" gives 3.5.
				String valS = text.replace(",", ".");
				Double result = Double.parseDouble(valS);
				checkScope(type,result);
				return result;
			}
			else {
				throw new RuntimeException("Value may not be null.");
			}
		}
		catch(Exception e){
			// Unparsable, empty or out-of-range text, and the null case above, all return the
			// value last passed to setValue.
			return lastValue;
		}
	}
	
	/**
	 * @return the double value
	 */
	public double getDouble() {
		return getNumber().doubleValue();
	}

	/**
	 * @return the short value
	 */
	public short getShort() {
		return getNumber().shortValue();
	}

	/**
	 *
	 * @return the int value
	 */
	public int getInteger() {
		return getNumber().intValue();
	}

	/**
	 *
	 * @return the long value
	 */
	public long getLong() {
		return getNumber().longValue();
	}

	/**
	 *
	 * @return the float value
	 */
	public float getFloat() {
		return getNumber().floatValue();
	}

	/**
	 *
	 * @return the double value
	 */
	public double getValue() {
		return getDouble();
	}

	/**
	 * set the value
	 */
	public void setValue(double value) {
		try {
			//prevent wrong overflow
			checkScope(type,value);
		} catch (NumberFormatException e) {
			// An out-of-range value is still shown, unless the field is empty (as during
			// construction). In that case it becomes 0.
			if(getText().equals("")){
				value=0;
			}
		}
		boolean isInteger = (type==INT1||type==INT2||type==INT4||type==INT8);
		if (isInteger){
			// The cast truncates toward zero, so 3.9 shows "3" and -3.9 shows "-3". Values beyond
			// the int range are clamped to its limits, except for INT8, which uses the long range.
			long val = (type==INT8) ? (long) value : (int) value;
			setText(""+val);
		} else {
			setText(""+format.format(value));
		}
		// Kept as the fallback returned by getNumber.
		lastValue=value;
	}

	/**
	 *
	 * @return the type
	 */
	public int getType() {
		return type;
	}

}
