package com.torvibex.platform.bentley.ims;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*---------------------------------------------------------------------------*/

public final class JsonWebToken
  {
  private String token;
  private DataKey header;
  private DataKey payload;
  private byte[] signedInput; // Header + payload used as the digest input
  private byte[] signature;
  /**
   * hashValid stays false until verifyHash passes one of its checks.
   */
  private boolean hashValidated;
  private boolean hashValid;

  /*---------------------------------------------------------------------------*/

  private JsonWebToken(String token, DataKey header, DataKey payload, byte[] signedInput, byte[] signature)
    {
    this.token=token;
    this.header=header;
    this.payload=payload;
    this.signedInput=signedInput;
    this.signature=signature;

    hashValidated=false;
    hashValid=false;
    }

  /*---------------------------------------------------------------------------*/

  public final DataKey getHeader()
    {
    return header;
    }

  /*---------------------------------------------------------------------------*/

  public final DataKey getPayload()
    {
    return payload;
    }

  /*---------------------------------------------------------------------------*/

  public final boolean isHashValidated()
    {
    return hashValidated;
    }

  /*---------------------------------------------------------------------------*/

  public final boolean isHashValid()
    {
    return hashValid;
    }

  /*---------------------------------------------------------------------------*/

  /**
  * Verify the JWT hash with a secret if header.alg is HS256, or with a public
  * key if header.alg is RS256
  *
  * @param secret the HMAC secret, used for HS256
  * @param publicKey the RSA public key, used for RS256
  * @return true if the hash is valid
  */
  public final boolean verifyHash(byte[] secret, PublicKey publicKey) throws Exception
    {
    String algorithm;

    // Set before any check, so isHashValidated is true after every call, even one that returns
    // false or throws.
    hashValidated=true;
    hashValid=false;

    // Only HS256 and RS256 are recognised; any other alg, or none at all, returns false.
    algorithm=header.getChildValue("alg",null);
    if (algorithm==null)
      return false;

    if (algorithm.equals("HS256"))
      {
      String algorithmName="HmacSHA256";
      Mac mac=Mac.getInstance(algorithmName);
      // For HS256, secret must be non-null and non-empty, because SecretKeySpec rejects both.
      // publicKey is used only for RS256.
      mac.init(new SecretKeySpec(secret,algorithmName));
      byte[] digest=mac.doFinal(signedInput);

      // The digest must match the decoded signature byte for byte and in length.
      if (digest.length!=signature.length)
        return false;
      else if (!MessageDigest.isEqual(digest,signature))
        return false;

      hashValid=true;
      }

    if (algorithm.equals("RS256"))
      {
      String algorithmName="SHA256withRSA";
      Signature signatureVerifier=Signature.getInstance(algorithmName);

      signatureVerifier.initVerify(publicKey);
      signatureVerifier.update(signedInput);
      hashValid=signatureVerifier.verify(signature);
      }

    return hashValid;
    }

  /*---------------------------------------------------------------------------*/

  private static final String padBase64Url(String string)
    {
    // Convert to regular base64
    string=Strings.replace(string,"-","+");
    string=Strings.replace(string,"_","/");

    // Add missing padding
    int n=Strings.getLength(string)-4*Numbers.divInt(Strings.getLength(string),4);
    if (n==1)
      string+="===";
    else if (n==2)
      string+="==";
    else if (n==3)
      string+="=";

    return string;
    }

  /*---------------------------------------------------------------------------*/

  /**
  * Parse a JWT from the given string. Null is returned if there is no token or
  * if it does not have three parts, otherwise a new object is created.
  *
  * @param token the encoded token
  * @return the parsed token, or null
  */
  public static final JsonWebToken create(String token)
    {
    String[] tokenParts;
    DataKey header;
    DataKey payload;
    byte[] signedInput;
    byte[] signature;

    // Check if there is a token to parse
    if (token==null)
      return null;

    // Split the token parts
    tokenParts=Strings.split(token,".");
    // Anything other than exactly three dot-separated parts gives null instead of a token.
    if (tokenParts.length!=3)
      return null;

    // Decode the header
    byte[] headerBytes=Numbers.decodeBase64(padBase64Url(tokenParts[0]));
    header=JSON.decode(Strings.bytesToString(headerBytes,0,headerBytes.length,"UTF-8"));

    // Decode the payload
    byte[] payloadBytes=Numbers.decodeBase64(padBase64Url(tokenParts[1]));
    payload=JSON.decode(Strings.bytesToString(payloadBytes,0,payloadBytes.length,"UTF-8"));

    // Decode the digest
    signedInput=Strings.stringToBytes(tokenParts[0]+"."+tokenParts[1],"UTF-8");
    signature=Numbers.decodeBase64(padBase64Url(tokenParts[2]));

    // Create the JWT
    return new JsonWebToken(token,header,payload,signedInput,signature);
    }

  /*---------------------------------------------------------------------------*/
  };
