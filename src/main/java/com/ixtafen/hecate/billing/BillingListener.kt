package com.ixtafen.hecate.billing

/**
 * Marks the owner of a BillingHelper that answers its queries.
 */
interface BillingListener
