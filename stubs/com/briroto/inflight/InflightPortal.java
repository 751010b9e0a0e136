// Stand-in for the in-flight Wi-Fi portal's flight status service (the "inflight_endpoint" that
// lib.GogoService / lib.FlightStatusJob / lib.PeriodicLocationProvider poll), which can't be had.
// It listens over plain HTTP on the loopback address only and answers every GET with the portal's
// loosely quoted flight status text: flightInfo (position, speed, altitude, flight and tail number,
// destination, airline) and serviceInfo.service ("Active" once the passenger has paid, else
// "Inactive"). The aircraft moves at a constant speed from the start point along the given heading,
// so each answer is computed from the time of the request.
//
//   java -cp <classes> com.briroto.inflight.InflightPortal [port] [Active|Inactive]   (default 8089; 0 = free port)
//   Point the app at it with GogoService.getConfig().put("inflight_endpoint", "http://<this host>:<port>/").
//
// Tests: start(port), getPort(), setServiceActive(boolean), requestCount(), close().
package com.briroto.inflight;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class InflightPortal
{
    private static final double EARTH_RADIUS_M = 6371000.0;

    private final HttpServer _server;
    private final long _startMs = System.currentTimeMillis();
    private final AtomicInteger _requests = new AtomicInteger();
    private volatile boolean _serviceActive = true;

    // Flight: start point, heading (degrees), ground speed (m/s), altitude (m).
    private double _startLat = 40.64;
    private double _startLng = -73.78;
    private double _heading = 280.0;
    private double _speed = 230.0;
    private double _altitude = 10668.0;
    private String _flightNumber = "123";
    private String _tailNumber = "N123AB";
    private String _destination = "SFO";
    private String _airline = "XX";

    private InflightPortal(int port) throws IOException
    {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public static InflightPortal start(int port) throws IOException
    {
        return new InflightPortal(port);
    }

    public int getPort()
    {
        return _server.getAddress().getPort();
    }

    public void setServiceActive(boolean active)
    {
        _serviceActive = active;
    }

    public int requestCount()
    {
        return _requests.get();
    }

    public void close()
    {
        _server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        _requests.incrementAndGet();
        byte[] body = status(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
        System.out.println("[inflight] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
    }

    /** The status text at the given time. */
    String status(long nowMs)
    {
        double distance = _speed * (nowMs - _startMs) / 1000.0;
        double[] pos = move(_startLat, _startLng, _heading, distance);
        return String.format(Locale.US,
                "{'flightInfo':{'latitude':'%.6f','longitude':'%.6f','hSpeed':'%.1f','altitude':'%.1f',"
                + "'flightNumberInfo':'%s','tailNumber':'%s','destinationAirportCode':'%s','airlineCode':'%s'},"
                + "'serviceInfo':{'service':'%s'}}",
                pos[0], pos[1], _speed, _altitude, _flightNumber, _tailNumber, _destination, _airline,
                _serviceActive ? "Active" : "Inactive");
    }

    /** Point reached after going distance metres on a great circle from lat/lng with the given heading. */
    static double[] move(double lat, double lng, double headingDeg, double distance)
    {
        double d = distance / EARTH_RADIUS_M;
        double h = Math.toRadians(headingDeg);
        double p1 = Math.toRadians(lat);
        double l1 = Math.toRadians(lng);
        double p2 = Math.asin(Math.sin(p1) * Math.cos(d) + Math.cos(p1) * Math.sin(d) * Math.cos(h));
        double l2 = l1 + Math.atan2(Math.sin(h) * Math.sin(d) * Math.cos(p1), Math.cos(d) - Math.sin(p1) * Math.sin(p2));
        return new double[] { Math.toDegrees(p2), ((Math.toDegrees(l2) + 540.0) % 360.0) - 180.0 };
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        InflightPortal portal = start(port);
        if (args.length > 1)
        {
            portal.setServiceActive("Active".equalsIgnoreCase(args[1]));
        }
        System.out.println("[inflight] listening on http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + portal.getPort() + "/");
        Thread.currentThread().join();
    }
}
