/*
 * Wraps JNA calls into COM: one-time setup of COM on the calling thread as a multithreaded
 * apartment, a matching one-time teardown, and reading a named property from an IDispatch object.
 * A property read first resolves the name to a dispatch id with GetIDsOfNames, then passes that id
 * to Invoke with the property-get flag, and throws a RuntimeException if either call returns a
 * nonzero HRESULT.
 */
package com.torvibex.tool.win32;

import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.COM.COMBindingBaseObject;
import com.sun.jna.platform.win32.COM.COMUtils;
import com.sun.jna.platform.win32.COM.IDispatch;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.platform.win32.OaIdl;
import com.sun.jna.platform.win32.Ole32;
import com.sun.jna.platform.win32.OleAuto;
import com.sun.jna.platform.win32.Variant;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

/**
 * Tools that interact with COM
 *
 */
public final class COMTools
{
  private COMTools() {}
  
  /**
   * Set before CoInitializeEx runs, so after a failed attempt, later calls return without trying
   * again.
   */
  private static boolean initCalled = false;
  /**
   * Initialize COM.
   */
  public static void initialize()
  {
    // Only do this once
    if (initCalled) return;
    initCalled = true;
    // Initialize (0 = multithreaded apartment)
    WinNT.HRESULT hr = Ole32.INSTANCE.CoInitializeEx(
      Pointer.NULL,
      0
    );
    // FAILED only tests for a negative HRESULT, so S_FALSE (COM already initialized on this
    // thread) passes as success.
    if (COMUtils.FAILED(hr))
    {
      throw new RuntimeException("COMTools : CoInitialize failed");
    }
  }

  private static boolean uninitCalled = false;
  /**
   * Uninitialize COM.
   */
  public static void uninitialize()
  {
    if (uninitCalled) return;
    // Only the first call reaches CoUninitialize; every later call returns at once.
    uninitCalled = true;
    Ole32.INSTANCE.CoUninitialize();
  }

  // ------------------------------------------------------------------------
  // Property methods
  // ------------------------------------------------------------------------

  /**
   * Get an object's property value
   * @param object The object
   * @param name The property name
   * @return The value
   */
  public static Variant.VARIANT getObjectPropertyValue(IDispatch object, String name)
  {
    final WString[] propertyNames = { new WString(name) };
    // Receives the single id, since exactly one name is passed with a count of 1.
    OaIdl.DISPIDByReference propertyIds = new OaIdl.DISPIDByReference();
    WinNT.HRESULT hr = object.GetIDsOfNames(
      new Guid.REFIID(Guid.IID_NULL),
      propertyNames,
      1,
      COMBindingBaseObject.LOCALE_USER_DEFAULT,
      propertyIds
    );
    // Any nonzero result fails here, including positive success codes that FAILED would accept.
    if (hr.intValue() != 0)
      throw new RuntimeException("COMTools : Got error result " + hr.intValue() + " when getting dispatch property id of '" + name + "'");

    // Get the value
    WinDef.WORD wFlags = new WinDef.WORD(OleAuto.DISPATCH_PROPERTYGET);
    // Left empty because a property get passes no arguments.
    OleAuto.DISPPARAMS.ByReference dispParams = new OleAuto.DISPPARAMS.ByReference();
    Variant.VARIANT.ByReference pVarResult = new Variant.VARIANT.ByReference();
    OaIdl.EXCEPINFO.ByReference pExcepInfo = new OaIdl.EXCEPINFO.ByReference();
    IntByReference pArgErr = new IntByReference();
    // pExcepInfo and pArgErr are filled on error but never read.
    hr = object.Invoke(
      propertyIds.getValue(),
      new Guid.REFIID(Guid.IID_NULL),
      COMBindingBaseObject.LOCALE_USER_DEFAULT,
      wFlags,
      dispParams,
      pVarResult,
      pExcepInfo,
      pArgErr
    );
    if (hr.intValue() != 0)
      throw new RuntimeException("COMTools : Got error result " + hr.intValue() + " when getting dispatch property value of '" + name + "'");
    return pVarResult;
  }

}
