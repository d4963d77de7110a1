package de.obnefen.combox.connector.relayclient;

public enum CredentialsMode {
  /** No valid user credentials are present. */
  NO_CREDENTIALS,
  /** Valid user credentials are present. */
  REAL_CREDENTIALS,
  /** Valid credentials for a technical user are present. */
  TECHNICAL_CREDENTIALS
}
