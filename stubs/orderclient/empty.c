/*
 * Stand-in for the seven helper libraries the order client loads before its own library
 * (mfc42, MSVCRT, LexDdm, Provide, GetEtPath, pl24Orders, GetInfo): they only need to load.
 */
typedef int order_client_helper_stand_in;
