<?php
// Stand-in for the app's back end (see README): what the endpoints share. The state lives in
// state.json, an untracked copy of seed.json made on first use; delete it to start again.

const STATE = __DIR__ . '/state.json';

function load() {
    if (!file_exists(STATE)) {
        copy(__DIR__ . '/seed.json', STATE);
    }
    return json_decode(file_get_contents(STATE), true);
}

function save($db) {
    file_put_contents(STATE, json_encode($db, JSON_PRETTY_PRINT | JSON_UNESCAPED_SLASHES));
}

function reply($data) {
    header('Content-Type: application/json');
    echo json_encode($data, JSON_UNESCAPED_SLASHES);
}

function param($name, $default = '') {
    return isset($_REQUEST[$name]) ? $_REQUEST[$name] : $default;
}

function find($rows, $id) {
    foreach ($rows as $row) {
        if ($row['id'] == $id) {
            return $row;
        }
    }
    return null;
}

function next_id($rows) {
    return array_reduce($rows, function ($max, $row) { return max($max, $row['id']); }, 0) + 1;
}

function newest_first($rows) {
    usort($rows, function ($a, $b) { return $b['id'] - $a['id']; });
    return $rows;
}

// page_size rows, newest first, after last_id (0: from the newest) or before before_id.
function page($rows) {
    $last = (int) param('last_id', 0);
    $before = (int) param('before_id', 0);
    $rows = array_filter($rows, function ($row) use ($last, $before) {
        return $row['id'] > $last && ($before == 0 || $row['id'] < $before);
    });
    return array_slice(newest_first($rows), 0, (int) param('page_size', 20));
}

function tag_list($doubt) {
    return explode(',', $doubt['tags']);
}

// A doubt as the app reads it: the poster's name, its answer count, its tags in brackets.
function doubt_row($db, $doubt) {
    $user = find($db['users'], $doubt['user']);
    $answers = array_filter($db['answers'], function ($a) use ($doubt) { return $a['qid'] == $doubt['id']; });
    return [
        'id' => $doubt['id'], 'title' => $doubt['title'], 'question' => $doubt['question'],
        'tags' => '[' . $doubt['tags'] . ']', 'name' => $user['name'],
        'domain' => $doubt['domain'], 'master_tag' => $doubt['master_tag'],
        'views' => $doubt['views'], 'answers' => count($answers), 'votes' => $doubt['votes'],
    ];
}

function doubt_rows($db, $doubts) {
    return array_values(array_map(function ($d) use ($db) { return doubt_row($db, $d); }, $doubts));
}

// Keeps the doubts of the domain and mtag parameters, where they are given.
function in_domain($doubts) {
    $domain = param('domain');
    $mtag = param('mtag');
    return array_filter($doubts, function ($d) use ($domain, $mtag) {
        return ($domain === '' || $d['domain'] === $domain) && ($mtag === '' || $d['master_tag'] === $mtag);
    });
}
