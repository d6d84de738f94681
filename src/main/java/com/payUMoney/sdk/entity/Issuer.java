/*
 * Maps a card-network name to the enum constant with exactly that name (case-sensitive), returning
 * UNKNOWN for no match or null input.
 */
package com.payUMoney.sdk.entity;

public enum Issuer
{
  VISA,  MASTERCARD,  MAESTRO,  DISCOVER,  AMEX,  DINER,  UNKNOWN,  JCB,  LASER;
  
  public static Issuer getIssuer(String issuer)
  {
    for (Issuer candidate : values()) {
      if (candidate.name().equals(issuer)) {
        return candidate;
      }
    }
    return UNKNOWN;
  }
}
