package com.payUMoney.sdk.entity;

public enum Issuer
{
  VISA,  MASTERCARD,  MAESTRO,  DISCOVER,  AMEX,  DINER,  UNKNOWN,  JCB,  LASER;
  
  /**
   * Matches the exact, case-sensitive constant name; null or unknown text gives UNKNOWN.
   */
  public static Issuer getIssuer(String issuer)
  {
    Issuer[] issuers;
    int count = (issuers = values()).length;
    for (int i = 0; i < count; i++) {
      Issuer candidate = issuers[i];
      if (candidate.name().equals(issuer)) {
        return candidate;
      }
    }
    return UNKNOWN;
  }
}
