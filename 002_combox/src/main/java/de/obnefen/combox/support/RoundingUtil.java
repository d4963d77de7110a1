package de.obnefen.combox.support;

public class RoundingUtil
{
    public static float roundToTwoPlaces(float value)
    {
        return roundToPlaces(value, 2);
    }

    public static float roundToPlaces(float value, int places)
    {
        float power = 1;
        for (int i = 0; i < places; i++)
        {
            power *= 10;
        }
        // Rounds half up by scaling, truncating to int and scaling back: 1.236 with two places
        // gives 123.6 + 0.5 = 124.1, then 124, then 1.24.
        return (int)(value * power + 0.5) / power;
    }
}
