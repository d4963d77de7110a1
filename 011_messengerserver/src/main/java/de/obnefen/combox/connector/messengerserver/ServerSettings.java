/*
 * Holds a server's version, update level, host name, domain and locale, plus a set of notification
 * email addresses with an on/off flag and a set of Brand recipients. Both sets are created once
 * with the object, and their setters clear and refill them in place. A set returned by a getter is
 * therefore the live field and reflects later setter calls.
 */
package de.obnefen.combox.connector.messengerserver;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import de.obnefen.combox.support.Brand;

/**
 * This class holds server data such as version, host, locale, notification
 * settings and the associated product recipients.
 */
public class ServerSettings
{
    private String version;
    /**
     * Boxed, so it stays null until setUpdateLevel is called.
     */
    private Integer updateLevel;
    private String hostname;
    private String domain;
    private Locale locale;

    private Set<String> notificationEmails = new HashSet<String>();
    private boolean notificationsEnabled;

    private Set<Brand> recipients = new HashSet<Brand>();

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public Integer getUpdateLevel()
    {
        return updateLevel;
    }

    public void setUpdateLevel(Integer updateLevel)
    {
        this.updateLevel = updateLevel;
    }

    public String getHostname()
    {
        return hostname;
    }

    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public Set<String> getNotificationEmails()
    {
        return notificationEmails;
    }

    public void setNotificationEmails(Set<String> notificationEmails)
    {
        // Cleared first, so the given set replaces the old entries rather than merging with them.
        this.notificationEmails.clear();

        for (String n : notificationEmails)
        {
            // Drops null, empty and whitespace-only entries; for example {"a@x", " ", null} is
            // stored as {"a@x"}.
            if (StringUtils.isNotBlank(n))
            {
                this.notificationEmails.add(n);
            }
        }
    }

    public boolean isNotificationsEnabled()
    {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled)
    {
        this.notificationsEnabled = notificationsEnabled;
    }

    public Set<Brand> getRecipients()
    {
        return recipients;
    }

    public void setRecipients(Set<Brand> newRecipients)
    {
        // Unlike the email setter, this copies every element without filtering.
        recipients.clear();
        recipients.addAll(newRecipients);
    }
}
